/*
 * Stand-in for MPAndroidChart's ILineDataSet (com.github.PhilJay:MPAndroidChart), which no registry
 * this build reaches serves: a labelled series of entries, ordered by x, and how its line is drawn.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

public interface ILineDataSet {

    String getLabel();

    boolean addEntry(Entry entry);

    int getEntryCount();

    Entry getEntryForIndex(int index);

    /** Index of the last entry whose x is at most the given x, or 0. Entries are in x order. */
    int getEntryIndexBelow(float x);

    float getXMin();

    float getXMax();

    YAxis.AxisDependency getAxisDependency();

    int getColor();

    float getLineWidth();

    boolean isDrawCirclesEnabled();

    boolean isDrawValuesEnabled();

    boolean isDrawFilledEnabled();

    LineDataSet.Mode getMode();

    float getCubicIntensity();

    void setValueTextColor(int color);

    int getValueTextColor();
}
