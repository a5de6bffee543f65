// Stand-in for Android-Image-Cropper's CropImage (2.x API). No crop screen: start() crops the
// centred largest region of the asked aspect ratio, writes it to a new cache file (JPEG) and, on the
// main looper, hands the result to the fragment's onActivityResult as the crop activity's result
// would come. Delivering it straight to the fragment needs no activity of ours in the manifest.
// The crop shape only shapes the real cropper's frame; the file is the rectangle either way.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    private static final String EXTRA_URI = "cropped_uri";
    private static final String EXTRA_ERROR = "crop_error";

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult(
                (Uri) data.getParcelableExtra(EXTRA_URI), (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    public static class ActivityBuilder {
        private final Uri uri;
        /**
         * Defaults to 1:1, so the saved crop is square even when setAspectRatio is never called;
         * the library leaves the ratio free unless one is set.
         */
        private int ratioX = 1;
        private int ratioY = 1;

        ActivityBuilder(Uri uri) {
            this.uri = uri;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape shape) {
            return this;
        }

        public ActivityBuilder setAspectRatio(int x, int y) {
            ratioX = x;
            ratioY = y;
            return this;
        }

        public void start(Context context, Fragment fragment) {
            new Handler(Looper.getMainLooper()).post(() -> {
                Intent data = new Intent();
                int resultCode;
                try {
                    data.putExtra(EXTRA_URI, Uri.fromFile(crop(context)));
                    resultCode = Activity.RESULT_OK;
                } catch (Exception e) {
                    data.putExtra(EXTRA_ERROR, e);
                    resultCode = CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE;
                }
                if (fragment.isAdded()) {
                    fragment.onActivityResult(CROP_IMAGE_ACTIVITY_REQUEST_CODE, resultCode, data);
                }
            });
        }

        private File crop(Context context) throws Exception {
            Bitmap src;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                src = BitmapFactory.decodeStream(in);
            }
            if (src == null) {
                throw new IllegalArgumentException("not an image: " + uri);
            }
            int w = src.getWidth();
            int h = Math.min(src.getHeight(), (int) ((long) w * ratioY / ratioX));
            w = (int) ((long) h * ratioX / ratioY);
            Bitmap out = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
            File file = File.createTempFile("cropped", ".jpg", context.getCacheDir());
            try (OutputStream os = new FileOutputStream(file)) {
                out.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            return file;
        }
    }

    /**
     * Only the result file and the error are carried here; the library's result also reports the
     * original URI, the crop rectangle, the rotation and whether the crop succeeded.
     */
    public static class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
