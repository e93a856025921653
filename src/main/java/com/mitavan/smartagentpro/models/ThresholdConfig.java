package com.mitavan.smartagentpro.models;

/**
 * Signal band of one technology: values from min to max are drawn in colour and listed under label
 * in the legend.
 */
public class ThresholdConfig {
    private String technology;
    private String colour;
    private String label;
    private int min;
    private int max;

    public String getTechnology() {
        return technology;
    }

    public String getColour() {
        return colour;
    }

    public String getLabel() {
        return label;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }
}
