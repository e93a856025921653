/*
 * Click handler that switches the map between normal and hybrid imagery and sets the matching
 * satellite-on or satellite-off icon on the owner's button.
 */
package com.mitavan.smartagentpro.activities;

import android.view.View;

import com.mitavan.smartagentpro.R;

import com.google.android.gms.maps.GoogleMap;

class SatelliteToggleListener implements View.OnClickListener {
    final CellMapReadyCallback owner;
    final GoogleMap controller;

    SatelliteToggleListener(CellMapReadyCallback owner, GoogleMap controller) {
        this.owner = owner;
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        // Any map type other than these two matches no case, so a click then changes nothing.
        // onMapReady sets NORMAL first, so the cycle starts from there.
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
