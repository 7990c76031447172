/*
 * Only sets the activity_information layout; what it shows and its buttons come from that layout
 * and its fragment.
 */
package com.bradalio.radio.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bradalio.radio.R;

/**
 * Shown by SplashActivity when there are neither stations nor records: hosts InformationFragment
 * (Retry starts the splash again, Exit closes).
 */
public class InformationActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
    }
}
