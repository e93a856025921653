/*
 * Click handler for a CellMapCallback owner that switches the map between normal and hybrid
 * imagery and sets the matching satellite icon on the owner's button.
 */
package com.mitavan.smartagentpro.activities;

import android.view.View;

import com.mitavan.smartagentpro.R;

import com.google.android.gms.maps.GoogleMap;

class SecondarySatelliteToggleListener implements View.OnClickListener {
    final CellMapCallback owner;
    final GoogleMap controller;

    SecondarySatelliteToggleListener(CellMapCallback owner, GoogleMap controller) {
        this.owner = owner;
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        // Only NORMAL and HYBRID are handled; with any other map type, a click leaves both the map
        // and the icon unchanged.
        switch (controller.getMapType()) {
            case GoogleMap.MAP_TYPE_NORMAL:
                controller.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                owner.satelliteButton.setImageResource(R.mipmap.ic_satellite_on);
                break;
            case GoogleMap.MAP_TYPE_HYBRID:
                controller.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                owner.satelliteButton.setImageResource(R.mipmap.ic_satellite_off);
                break;
        }
    }
}
