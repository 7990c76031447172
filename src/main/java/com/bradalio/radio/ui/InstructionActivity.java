/*
 * Shows the activity_instruction layout and keeps its progress bar in a package-visible field.
 * Touches on instructionView go to InstructionTouchListener, which is given this activity so it
 * can reach that progress bar.
 */
package com.bradalio.radio.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.bradalio.radio.R;

/**
 * First-launch instruction screen (SplashActivity opens it once). A touch anywhere shows the
 * progress bar and goes on to the station list (InstructionTouchListener).
 */
public class InstructionActivity extends Activity {

    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        findViewById(R.id.instructionView).setOnTouchListener(new InstructionTouchListener(this));
    }
}
