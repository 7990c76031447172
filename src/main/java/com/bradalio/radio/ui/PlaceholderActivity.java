/*
 * A MediaBrowserActivity that sets its own layout and then calls initializeViews. Those views are
 * therefore set up only after the layout is in place.
 */
package com.bradalio.radio.ui;

import android.os.Bundle;

import com.bradalio.radio.R;

public class PlaceholderActivity extends MediaBrowserActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_placeholder);

        initializeViews();
    }
}
