/*
 * A Spinner that also invokes a second, separately registered listener after every programmatic
 * setSelection(int) call.
 */
package com.mitavan.smartagentpro.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * Spinner that notifies its listener on every setSelection call, even when the selection does not change.
 */
@SuppressLint("AppCompatCustomView")
public class MySpinner extends Spinner {
    /**
     * Kept apart from Spinner's own OnItemSelectedListener. It stays null until
     * setOnItemSelectedEvenIfUnchangedListener is called, and while it is null setSelection adds
     * no callback.
     */
    AdapterView.OnItemSelectedListener listener;

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        if (listener != null) {
            // Runs after super.setSelection, on the calling thread. The parent and view arguments
            // are null and the id is 0, so the listener must use only position, which is passed on
            // unchecked.
            listener.onItemSelected(null, null, position, 0);
        }
    }

    public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
