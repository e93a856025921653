/*
 * Stand-in for MPAndroidChart's Legend (com.github.PhilJay:MPAndroidChart), which no registry this
 * build reaches serves: one row under the chart with each data set's form in its colour and its
 * label.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendForm {
        SQUARE, LINE
    }

    private LegendForm form = LegendForm.SQUARE;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }
}
