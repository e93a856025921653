/*
 * Once the map finishes loading, animates the camera over 1000 ms so that the user's current
 * position and the selected 4G cell both fit in view, with 200 pixels of padding.
 */
package com.mitavan.smartagentpro.activities;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mitavan.smartagentpro.services.PositionService;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

class FitBoundsCallback implements GoogleMap.OnMapLoadedCallback {
    final CellMapReadyCallback owner;
    final GoogleMap controller;

    FitBoundsCallback(CellMapReadyCallback owner, GoogleMap controller) {
        this.owner = owner;
        this.controller = controller;
    }

    @Override
    public void onMapLoaded() {
        // Any failure here, such as a missing position or a coordinate string that does not parse,
        // is only logged, and the camera stays where it was.
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(PositionService.getLatLng());

            LatLng point = new LatLng(Double.valueOf(owner.cell4G.getLatitude()), Double.valueOf(owner.cell4G.getLongitude()));
            builder.include(point);

            LatLngBounds bounds = builder.build();
            controller.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200), 1000, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
