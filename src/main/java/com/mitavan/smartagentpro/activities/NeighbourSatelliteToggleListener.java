/*
 * Switches the neighbour map between normal and hybrid imagery on each click, and sets the
 * satellite button's icon to match the new map type.
 */
package com.mitavan.smartagentpro.activities;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.mitavan.smartagentpro.R;

class NeighbourSatelliteToggleListener implements View.OnClickListener {

        final NeighbourMapCallback callback;
        final GoogleMap mapController;

        @Override
        public void onClick(View v) {
            int mode = mapController.getMapType();
            // Only normal and hybrid are handled. Any other map type, such as satellite or
            // terrain, leaves both the map and the icon unchanged, so a click then does nothing.
            if (mode != GoogleMap.MAP_TYPE_NORMAL) {
                if (mode == GoogleMap.MAP_TYPE_HYBRID) {
                    mapController.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    callback.satelliteButton.setImageResource(R.mipmap.ic_satellite_off);
                }
            } else {
                mapController.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                callback.satelliteButton.setImageResource(R.mipmap.ic_satellite_on);
            }
        }

        NeighbourSatelliteToggleListener(NeighbourMapCallback callback, GoogleMap mapController) {
            this.callback = callback;
            this.mapController = mapController;
        }
}
