package com.norbevan.ppdukraineexam.view.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageManager {

    /**
     * Loads "<fileName>.png" from assets. Any failure is printed and null is returned, so callers
     * must check.
     */
    public static Bitmap getImage(Context context, String fileName) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(context.getAssets().open(fileName + ".png"));
        } catch(Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
