package com.bradalio.radio.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class FileStorage {

    /**
     * Reads a serialized object from the app's private file with the given name.
     */
    public static Object readObject(Context context, String file) throws IOException, ClassNotFoundException {
        // Throws FileNotFoundException when the file does not exist in the app's private storage.
        FileInputStream fis = context.openFileInput(file);
        ObjectInputStream iis = new ObjectInputStream(fis);
        Object object = iis.readObject();
        iis.close();
        return object;
    }

    /**
     * Serializes an object into the app's private file with the given name, replacing its content.
     */
    public static void writeObject(Context context, String file, Object obj) throws IOException {
            // MODE_PRIVATE truncates any existing file. obj and everything it references must be
            // Serializable, or writeObject throws NotSerializableException.
            FileOutputStream fos = context.openFileOutput(file, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(obj);
            oos.close();
            fos.close();
    }
}
