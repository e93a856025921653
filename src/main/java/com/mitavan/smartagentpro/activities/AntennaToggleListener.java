/*
 * Click handler that inverts the owner's shared antenna flag, sets the blue or plain antenna icon
 * to match the new value, then has the owner re-apply that flag to its tracked neighbouring-4G
 * overlays.
 */
package com.mitavan.smartagentpro.activities;

import android.view.View;

import com.mitavan.smartagentpro.R;

class AntennaToggleListener implements View.OnClickListener {
    final CellMapReadyCallback owner;

    AntennaToggleListener(CellMapReadyCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.antennaVisible[0] = !owner.antennaVisible[0];
        if (owner.antennaVisible[0]) {
            owner.antennaButton.setImageResource(R.mipmap.ic_antennas_blue);
        } else {
            owner.antennaButton.setImageResource(R.mipmap.ic_antennas);
        }
        owner.applyVisibility();
    }
}
