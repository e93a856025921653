/*
 * Stand-in for MPAndroidChart's Description (com.github.PhilJay:MPAndroidChart), which no registry
 * this build reaches serves. The app only turns it off; the stand-in chart draws no description.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
