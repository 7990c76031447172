/*
 * Creates the radio folder and its settings, records and log subfolders on external storage,
 * recording in directoriesReady whether the latest step found or made its folder.
 */
package com.bradalio.radio.util;

import android.os.Build;
import android.os.Environment;

import java.io.File;

public class AdsInitializer {
    /**
     * relativePath is appended as is, so it must start with "/".
     */
    static String resolvePath(String relativePath) {
        return getExternalStorageRoot() + relativePath;
    }
    public static void createDirectories() {
        // From API 23 on it does nothing until directoriesReady is already true.
        if (Build.VERSION.SDK_INT >= 23 && !directoriesReady)
            return;

        // The parent must come first because makeDirectory uses mkdir, which creates one level
        // only.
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
        String path = getExternalStorageRoot() + "/radio";
        if (!fileExists(path)) {
            makeDirectory(path);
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
    private static void createSubDirectory(String relativePath) {
        String path = resolvePath(relativePath);
        if (!fileExists(path)) {
            makeDirectory(path);
        } else {
            directoriesReady = true;
        }
    }
    /**
     * Overwritten by each step, so after a full run it reflects the log folder step alone.
     */
    public static boolean directoriesReady;
}
