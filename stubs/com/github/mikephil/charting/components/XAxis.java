/*
 * Stand-in for MPAndroidChart's XAxis (com.github.PhilJay:MPAndroidChart), which no registry this
 * build reaches serves: the horizontal axis, labels under the chart.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    private boolean avoidFirstLastClipping = false;

    public void setAvoidFirstLastClipping(boolean enabled) {
        avoidFirstLastClipping = enabled;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return avoidFirstLastClipping;
    }
}
