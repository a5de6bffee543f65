/*
 * Loads a PNG from the app assets by base name, appending ".png"; on any failure it prints the
 * stack trace and returns null, and an opened stream is always closed.
 */
package com.norbevan.ppdukraineexam.view.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class ImageManager {

    public static Bitmap getImage(Context context, String fileName) {
        Bitmap bitmap = null;
        try (InputStream in = context.getAssets().open(fileName + ".png")) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
