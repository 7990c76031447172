package com.bradalio.radio.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stores objects in files, or in preference storage when file settings are not in use,
 * and resolves the directories used for stored data.
 */
public final class FileStorage {

    private FileStorage() {}

    public interface StorageMarker {
    }

    enum StorageLocation {
        InternalPrivateStorage,
        InternalStorage,
        ExternalStorage,
        CloudStorage
    }

    // storage location preference
    private static FileStorage.StorageLocation storageLocation = FileStorage.StorageLocation.InternalPrivateStorage;

    // specific to android: on which external storage we plan to store data
    private static boolean useExternalStorage= false;

    // set when the settings file is found in external storage; readObject and writeObject then use it
    private static boolean useFileSettings;



    /**
     * Appends an entry to a log file.
     */
    public static int appendLog(String nameEntry, String entry) {
        int result = 0;

        try {

            String settingsPath = AdsInitializer.resolvePath("/radio/log") + File.separator + nameEntry;
            File fileForWrite = new File(settingsPath);
            if(!fileForWrite.exists()){
                if(!fileForWrite.createNewFile()){
                    throw new IOException("Cannot create log file");
                }
            }

            try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(fileForWrite, true))) {
                bufferedWriter.write(entry);
            }


        } catch (Throwable cause) {
            result = -1;
            Log.e("ISN_TAG", cause.getMessage());

        }
        return result;
    }

    public static File getPrivateDir(Context context, String media){
        return context.getDir(media, Context.MODE_PRIVATE);
    }

    private static String getSettingsPath(String nameSettings){
        return AdsInitializer.resolvePath("/radio/settings") + File.separator + nameSettings;
    }
    /**
     * Writes/persists some entry in internal storage.
     */
    public static void writeObject(Context context, String key, Object someObject) throws IOException {
        Log.d("ISN_TAG_STORAGE","writeObject.  Key: " + key + ", " +
                someObject.getClass().getCanonicalName());
        if(!useFileSettings){
            writePrivateObject(context, key, someObject);
        }else{
            String settingsPath = getSettingsPath(key);
            try (FileOutputStream fos = new FileOutputStream(settingsPath);
                 ObjectOutputStream os = new ObjectOutputStream(fos)) {
                os.writeObject(someObject);
            }
        }
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        return isExternalStorageMounted() && !isExternalStorageReadOnly();
    }

    public static boolean hasStoragePermission(Context context) {
        return (android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns directory path to store files of specific type.
     * Returns private application directory depending on current application storage preference.
     */

    public static File getStorageDir(Context context, String mediaType) {
        File records= null;

        if(!isExternalStorageWritable()) {
            return getPrivateDir(context,mediaType);
        }
        if(useExternalStorage)
            records=  context.getExternalFilesDir(mediaType);
        else
            records= new File(AdsInitializer.resolvePath("/radio/records"));
        return records;
    }

    /* Checks if external storage is available to at least read */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static boolean isExternalStorageReadOnly() {
        return  Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
    }

    /**
     * Checks if there is storage for the key and can be read
     */
    public static boolean settingsFileExists(Context context, String nameSettings) {

        String settingsPath = AdsInitializer.resolvePath("/radio/settings") + File.separator + nameSettings;
        boolean result = AdsInitializer.fileExists(settingsPath);
        if(result){
            Logger.debug(Logger.tagFor(FileStorage.class)," File exist:", settingsPath);
            useFileSettings = true;
        }else{
            Logger.debug(Logger.tagFor(FileStorage.class)," File not exist:", settingsPath);
            result = context.getFileStreamPath(nameSettings).exists();
        }
        return result;
    }

    /**
     * Retrieves some object from internal storage.
     */
    public static Object readObject(Context context, String key) throws IOException, ClassNotFoundException {
        Object result = null;
        if(!useFileSettings){
            result = readPrivateObject(context, key);
        }else{

            FileInputStream fis;

            String settingsPath = getSettingsPath(key);
            if (AdsInitializer.fileExists(settingsPath)) {
                fis = new FileInputStream(settingsPath);
            } else {
                fis = context.openFileInput(key);
            }

            try (FileInputStream in = fis; ObjectInputStream is = new ObjectInputStream(in)) {
                result = is.readObject();
            }


            Log.d("ISN_TAG_STORAGE","readObject.  Key: " + key + ", " +
                    result.getClass().getCanonicalName());
        }
        return result;
    }

    /**
     * Reads a serialized object from the app's private file with the given name.
     */
    private static Object readPrivateObject(Context context, String file) throws IOException, ClassNotFoundException {
        // Throws FileNotFoundException when the file does not exist in the app's private storage.
        try (FileInputStream fis = context.openFileInput(file);
             ObjectInputStream iis = new ObjectInputStream(fis)) {
            return iis.readObject();
        }
    }

    /**
     * Serializes an object into the app's private file with the given name, replacing its content.
     */
    private static void writePrivateObject(Context context, String file, Object obj) throws IOException {
            // MODE_PRIVATE truncates any existing file. obj and everything it references must be
            // Serializable, or writeObject throws NotSerializableException.
            try (FileOutputStream fos = context.openFileOutput(file, Context.MODE_PRIVATE);
                 ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                oos.writeObject(obj);
            }
    }
}
