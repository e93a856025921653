/*
 * When a NeighbourMapCallback's dialog closes, clears the map state held by MainActivity. Its map
 * handle and heading line are nulled, its compass sensor is stopped and any non-null refresh task
 * is cancelled; cancel errors are only printed.
 */
package com.mitavan.smartagentpro.activities;

import android.content.DialogInterface;

class NeighbourDismissListener implements DialogInterface.OnDismissListener {

        final NeighbourMapCallback callback;

        @Override
        public void onDismiss(DialogInterface dialog) {

            callback.mainActivity.mapController = null;

            callback.mainActivity.headingLine = null;
            callback.mainActivity.compassSensor.stop();

            try {
                if (callback.mainActivity.refreshTask != null) {
                    callback.mainActivity.refreshTask.cancel();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        NeighbourDismissListener(NeighbourMapCallback callback) {
            this.callback = callback;
        }
}
