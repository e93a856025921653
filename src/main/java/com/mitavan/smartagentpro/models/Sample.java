/*
 * Pairs an int index with a double sum and orders Sample objects by the sum alone, so sorting a
 * list of them ranks by sum while each entry keeps its own index.
 */
package com.mitavan.smartagentpro.models;

import androidx.annotation.NonNull;

public class Sample implements Comparable<Sample>{

    private int index;
    private double sampleSum;

    public Sample(int index, double sampleSum) {
        this.index = index;
        this.sampleSum = sampleSum;
    }

    @Override
    public int compareTo(@NonNull Sample sample) {
        // The index plays no part, so two samples with sums 2.5 and 4.0 compare as -1, and equal
        // sums give 0 whatever their indexes.
        if(this.sampleSum < sample.sampleSum)
            return -1;
        else if(this.sampleSum > sample.sampleSum)
            return 1;
        else
            return 0;
    }

    public int getIndex() {
        return index;
    }

    public double getSampleSum() {
        return sampleSum;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSampleSum(double sampleSum) {
        this.sampleSum = sampleSum;
    }
}
