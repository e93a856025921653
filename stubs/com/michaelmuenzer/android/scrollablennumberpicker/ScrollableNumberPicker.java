/*
 * Stand-in for ScrollableNumberPicker (com.michaelmuenzer.android:ScrollableNumberPicker), which
 * no registry this build reaches serves. Only what the app calls: a row of "-", the value and "+"
 * that keeps an integer value between its minimum (0) and maximum (no limit until
 * setMaxValue), stepping by one, and tells its listener of each change.
 */
package com.michaelmuenzer.android.scrollablennumberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ScrollableNumberPicker extends LinearLayout {

    private int minValue = 0;
    private int maxValue = Integer.MAX_VALUE;
    private int value = 0;
    private ScrollableNumberPickerListener listener;
    private final TextView valueText;

    public ScrollableNumberPicker(Context context) {
        this(context, null);
    }

    public ScrollableNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button minus = new Button(context);
        minus.setText("-");
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setValue(value - 1);
            }
        });
        valueText = new TextView(context);
        valueText.setGravity(Gravity.CENTER);
        valueText.setMinEms(2);
        Button plus = new Button(context);
        plus.setText("+");
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setValue(value + 1);
            }
        });
        addView(minus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(valueText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(plus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        valueText.setText(String.valueOf(value));
    }

    public int getValue() {
        return value;
    }

    /** The value is kept within the minimum and maximum. */
    public void setValue(int newValue) {
        newValue = Math.max(minValue, Math.min(maxValue, newValue));
        boolean changed = newValue != value;
        value = newValue;
        valueText.setText(String.valueOf(value));
        if (changed && listener != null) {
            listener.onNumberPicked(value);
        }
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        if (value > maxValue) {
            setValue(maxValue);
        }
    }

    public void setListener(ScrollableNumberPickerListener listener) {
        this.listener = listener;
    }
}
