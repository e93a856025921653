package com.mitavan.smartagentpro.models;

/**
 * One score band: a value v with min <= v < max earns score points.
 */
public class Score {
    private double min;
    private double max;
    private int score;

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public int getScore() {
        return score;
    }
}
