/*
 * Collapses a report row's expandable layout on click; when that row is the last entry of the
 * service's reports list, it also posts a SelectPositionRunnable to run 400 ms later and select
 * that position.
 */
package com.mitavan.smartagentpro.services;

import android.os.Handler;
import android.view.View;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

class CollapseClickListener implements View.OnClickListener {
    final TestScriptService.ReportAdapter adapter;
    final ExpandableRelativeLayout layout;
    final int position;

    CollapseClickListener(TestScriptService.ReportAdapter reportAdapter, ExpandableRelativeLayout expandableRelativeLayout, int position) {
        this.adapter = reportAdapter;
        this.layout = expandableRelativeLayout;
        this.position = position;
    }

    public void onClick(View view) {
        this.layout.collapse();
        if (this.position == adapter.service.reports.size() - 1) {
            // new Handler() binds to the looper of the thread handling the click, so the selection
            // later runs on that same thread.
            new Handler().postDelayed(new SelectPositionRunnable(this), 400);
        }
    }
}
