/*
 * Selects the listener's position in the service's report list; CollapseClickListener posts it
 * after collapsing the last row.
 */
package com.mitavan.smartagentpro.services;

class SelectPositionRunnable implements Runnable {
    final CollapseClickListener listener;
    SelectPositionRunnable(CollapseClickListener collapseClickListener){
        this.listener = collapseClickListener;
    }

    public void run() {
        this.listener.adapter.service.reportList.setSelection(this.listener.position);
    }
}
