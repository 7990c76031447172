package com.bradalio.radio.util;

import android.os.Build;
import android.os.Environment;

import java.io.File;

public class AdsInitializer {
    /**
     * str1 is appended as is, so it must start with "/".
     */
    static String resolvePath(String str1) {
        return getExternalStorageRoot() + str1;
    }
    public static void createDirectories() {
        // On API 23 and later, nothing is created unless directoriesReady is already true.
        if (Build.VERSION.SDK_INT >= 23 && !directoriesReady)
            return;

        // /radio must exist first, because mkdir creates only the last path segment.
        createRadioDirectory();
        createSubDirectory("/radio/settings");
        createSubDirectory("/radio/records");
        createSubDirectory("/radio/log");
    }
    private static String getExternalStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
    public static boolean fileExists(String fileName) {
        return new File(fileName).exists();
    }
    private static void createRadioDirectory() {
        String str = getExternalStorageRoot() + "/radio";
        if (!fileExists(str)) {
            makeDirectory(str);
        } else {
            directoriesReady = true;
        }
    }
    private static void makeDirectory(String fileName) {

        if (!(new File(fileName).mkdir())) {
            directoriesReady = false;
            Logger.error("ISN_TAG", "Cannot create directory: " + fileName);
        } else
            directoriesReady = true;
    }
    private static void createSubDirectory(String str2) {
        String str1 = resolvePath(str2);
        if (!fileExists(str1)) {
            makeDirectory(str1);
        } else {
            directoriesReady = true;
        }
    }
    /**
     * Holds the outcome of the most recent directory step only, so a later success overwrites an
     * earlier failure.
     */
    public static boolean directoriesReady;
}
