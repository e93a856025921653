/*
 * Tears down the map session when the cell dialog is dismissed: clears the activity's map and
 * heading-line references, stops the compass sensor and cancels any pending refresh task, logging
 * a failed cancel.
 */
package com.mitavan.smartagentpro.activities;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final CellMapReadyCallback owner;

    DialogDismissListener(CellMapReadyCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.activity.mapController = null;
        owner.activity.headingLine = null;
        owner.activity.compassSensor.stop();
        try {
            if (owner.activity.refreshTask != null) {
                owner.activity.refreshTask.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
