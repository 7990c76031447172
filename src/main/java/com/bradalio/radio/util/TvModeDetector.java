/*
 * Reports whether the device's current UI mode type is television, logging which case applies.
 */
package com.bradalio.radio.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

public class TvModeDetector {

    private static final String logTag = Logger.tagFor(TvModeDetector.class);

    /**
     * Detects TV mode in android.app.UiModeManager by
     * UI_MODE_TYPE_TELEVISION
     */
    public static boolean isTvMode(Context ctx) {
        boolean result = false;
        UiModeManager uiModeManager = (UiModeManager)ctx.getSystemService(Context.UI_MODE_SERVICE);
        // Only UI_MODE_TYPE_TELEVISION counts; every other mode type returns false.
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            Logger.info(logTag, "Running in TV mode");
            result = true;
        } else {
            Logger.info(logTag, "Running on a non-TV mode");
        }
        return result;
    }

}
