/*
 * Reads a colour attribute from the application theme named in the manifest, with a user-saved
 * primary colour in shared preferences overriding colorPrimary. putPrimaryColor writes the
 * preference that getThemeColor reads, but the caller must commit or apply the editor.
 */
package com.bradalio.radio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.bradalio.radio.R;

public class ThemeColors {
    public static int getThemeColor(Context context, int attribType, int defaultValue){
        // Starts at 0 rather than defaultValue, so a failed package lookup returns 0.
        int resultColor=0;
        String packageName = context.getPackageName();
        try {
            Context packageContext = context.createPackageContext(packageName, 0);
            ApplicationInfo applicationInfo =
                    context.getPackageManager().getApplicationInfo(packageName, 0);
            packageContext.setTheme(applicationInfo.theme);
            Resources.Theme theme = packageContext.getTheme();
            TypedArray ta = theme.obtainStyledAttributes(new int[]{attribType});
            resultColor = ta.getColor(0, defaultValue);
            ta.recycle();
            // The preference falls back to the theme value, so before putPrimaryColor is called
            // the theme's colorPrimary is returned.
            if(attribType == R.attr.colorPrimary){
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                resultColor = sp.getInt("colorPrimaryTheme", resultColor);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return resultColor;
    }

    /** Stores the style's colorPrimary as the colorPrimaryTheme that getThemeColor reads. */
    public static void putPrimaryColor(Context context, SharedPreferences.Editor editor, int styleRes) {
        TypedArray colors = context.obtainStyledAttributes(styleRes, new int[]{R.attr.colorPrimary});
        // Black is stored if the style does not define colorPrimary.
        editor.putInt("colorPrimaryTheme", colors.getColor(0, Color.BLACK));
        colors.recycle();
    }
}
