/*
 * Flips the neighbour visibility flag held in NeighbourMapCallback.visible, then shows the blue
 * antenna icon when the flag is on and the plain icon when it is off. It then calls
 * applyVisibility after the new value is in place.
 */
package com.mitavan.smartagentpro.activities;

import android.view.View;

import com.mitavan.smartagentpro.R;

class NeighbourAntennaToggleListener implements View.OnClickListener {

        final NeighbourMapCallback callback;


        @Override
        public void onClick(View v) {
            boolean[] toggle = callback.visible;
            toggle[0] = !toggle[0];

            if (toggle[0]) {
                callback.antennaButton.setImageResource(R.mipmap.ic_antennas_blue);
            } else {
                callback.antennaButton.setImageResource(R.mipmap.ic_antennas);
            }

            callback.applyVisibility();
        }

        NeighbourAntennaToggleListener(NeighbourMapCallback callback) {
            this.callback = callback;
        }
}
