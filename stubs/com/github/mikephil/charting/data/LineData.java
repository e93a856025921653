/*
 * Stand-in for MPAndroidChart's LineData (com.github.PhilJay:MPAndroidChart), which no registry
 * this build reaches serves: the data sets a LineChart draws, found by label, and their x extent.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {

    private final List<ILineDataSet> dataSets = new ArrayList<>();
    private Integer valueTextColor;
    private float xMin = 0f;
    private float xMax = 0f;

    public LineData() {
    }

    public void addDataSet(ILineDataSet dataSet) {
        if (dataSet == null) {
            return;
        }
        if (valueTextColor != null) {
            dataSet.setValueTextColor(valueTextColor);
        }
        dataSets.add(dataSet);
        notifyDataChanged();
    }

    public boolean removeDataSet(ILineDataSet dataSet) {
        boolean removed = dataSets.remove(dataSet);
        if (removed) {
            notifyDataChanged();
        }
        return removed;
    }

    /** The first data set with this label, or null. */
    public ILineDataSet getDataSetByLabel(String label, boolean ignorecase) {
        for (ILineDataSet dataSet : dataSets) {
            String setLabel = dataSet.getLabel();
            if (ignorecase ? label.equalsIgnoreCase(setLabel) : label.equals(setLabel)) {
                return dataSet;
            }
        }
        return null;
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    /** Gives every data set, and those added later, this value text colour. */
    public void setValueTextColor(int color) {
        valueTextColor = color;
        for (ILineDataSet dataSet : dataSets) {
            dataSet.setValueTextColor(color);
        }
    }

    /** Recomputes the x extent after entries were added. */
    public void notifyDataChanged() {
        boolean any = false;
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (ILineDataSet dataSet : dataSets) {
            if (dataSet.getEntryCount() > 0) {
                any = true;
                min = Math.min(min, dataSet.getXMin());
                max = Math.max(max, dataSet.getXMax());
            }
        }
        xMin = any ? min : 0f;
        xMax = any ? max : 0f;
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }
}
