/*
 * Stores single objects in app-private files with Java serialization and reads them back, using
 * MainActivity.getInstance() as the Context.
 */
package com.norbevan.ppdukraineexam.storage.local;

import android.content.Context;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.model.Storage;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class BytecodeStorage implements Storage {

    public static void saveObject(String fileName, Object object) {
        // MODE_PRIVATE replaces any existing file with that name. An object that is not
        // Serializable raises an exception that is only printed.
        try (FileOutputStream fos = MainActivity.getInstance().openFileOutput(fileName, Context.MODE_PRIVATE)) {
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(object);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Object loadObject(String fileName, Object defaultValue) {
        try (FileInputStream fis = MainActivity.getInstance().openFileInput(fileName)) {
            ObjectInputStream is = new ObjectInputStream(fis);
            Object value = is.readObject();
            is.close();
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing file or stored data that no longer matches its class,
            // yields defaultValue.
            return defaultValue;
        }
    }
}
