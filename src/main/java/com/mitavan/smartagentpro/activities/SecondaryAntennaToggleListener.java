/*
 * Click handler for a CellMapCallback owner: inverts antennaToggle[0], sets the blue or plain
 * antenna icon from the new value, then asks the owner to re-apply overlay visibility.
 */
package com.mitavan.smartagentpro.activities;

import android.view.View;

import com.mitavan.smartagentpro.R;

class SecondaryAntennaToggleListener implements View.OnClickListener {
    final CellMapCallback owner;

    SecondaryAntennaToggleListener(CellMapCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.antennaToggle[0] = !owner.antennaToggle[0];
        if (owner.antennaToggle[0]) {
            owner.antennaButton.setImageResource(R.mipmap.ic_antennas_blue);
        } else {
            owner.antennaButton.setImageResource(R.mipmap.ic_antennas);
        }
        owner.applyOverlayVisibility();
    }
}
