/*
 * When the cell map dialog closes, clears the map state a CellMapCallback gave MainActivity: the
 * map handle and heading line are nulled, the compass sensor is stopped and any refresh task is
 * cancelled.
 */
package com.mitavan.smartagentpro.activities;

import android.content.DialogInterface;

class CellMapDismissListener implements DialogInterface.OnDismissListener {

        final CellMapCallback callback;

        @Override
        public void onDismiss(DialogInterface dialog) {

            callback.mainActivity.mapController = null;

            callback.mainActivity.headingLine = null;
            callback.mainActivity.compassSensor.stop();

            try {
                if (callback.mainActivity.refreshTask != null) {
                    // Cancel errors are caught and printed so they cannot escape the dismiss
                    // callback.
                    callback.mainActivity.refreshTask.cancel();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        CellMapDismissListener(CellMapCallback callback) {
            this.callback = callback;
        }
}
