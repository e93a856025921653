/*
 * Shows the TV home screen: on creation the activity only inflates the activity_main_leanback
 * layout and adds no behaviour of its own.
 */
package com.mitavan.smartagentpro.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.mitavan.smartagentpro.R;

public class MainActivityTV extends FragmentActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_leanback);

    }


}
