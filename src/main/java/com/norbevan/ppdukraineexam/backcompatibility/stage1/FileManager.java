/*
 * Stores and restores single objects in app-private files using Java serialization, one object per
 * file name given by the constants. Both methods report errors only by printing the stack trace.
 */
package com.norbevan.ppdukraineexam.backcompatibility.stage1;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileManager {
	public static final String CATEGORIES = "categories";
	public static final String EXEPTIONS = "exeptions";
	public static final String SIGN_STATISTIC = "sign_statistic";
	public static String STATISTIC = "statistic";
	public static final String LOCALE = "locale";

	public static void saveObject(Context context, String fname,
			Object object) {
		try {
			// MODE_PRIVATE overwrites any existing file of that name, so each save replaces the
			// previous object; if anything reachable from the object is not Serializable,
			// writeObject throws and the save is dropped.
			FileOutputStream fos = context.openFileOutput(fname, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(object);
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Object loadObject(Context context, String fname,
			Object defValue) {
		try (FileInputStream fis = context.openFileInput(fname)) {
			ObjectInputStream ois = new ObjectInputStream(fis);
			Object result = ois.readObject();
			ois.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return defValue;
		}
	}
}
