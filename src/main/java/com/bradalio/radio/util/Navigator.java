/*
 * Holds a context and offers screen and playback callbacks, each of which calls navigate, whose
 * body is empty, so none of them has any effect.
 */
package com.bradalio.radio.util;

import android.content.Context;

import com.bradalio.radio.RadioApplication;

public class Navigator {

    private Context context;
    public Navigator(Context context) {
        this.context = context;
        checkAdsDisabled();
    }

    private void checkAdsDisabled(){
        if(RadioApplication.isAdsDisabled()){
            return;
        }
    }

    public void navigate(){

    }

    public void onAction(){
        navigate();
    }

    public void onScreenClosed(){
        navigate();
    }

    public void onNavigateBack(){
        navigate();
    }

    public void release(){
        navigate();
    }

    public void onPlayPausePressed(){
        navigate();
    }

}
