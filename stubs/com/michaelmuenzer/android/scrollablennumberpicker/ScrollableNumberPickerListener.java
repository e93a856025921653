/*
 * Stand-in for ScrollableNumberPicker's listener (com.michaelmuenzer.android:ScrollableNumberPicker),
 * which no registry this build reaches serves: told of each new value of the picker.
 */
package com.michaelmuenzer.android.scrollablennumberpicker;

public interface ScrollableNumberPickerListener {
    void onNumberPicked(int value);
}
