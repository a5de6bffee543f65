/*
 * Shows one bitmap full-width in a dialog with no title, a transparent window background and a
 * close button. onCreateView inflates the layout and keeps the two image views. onActivityCreated
 * then reads the "bitmapToPreview" communication value from the MainActivity instance, scales the
 * image and wires the close button. Both of those steps use the views found earlier, so they must
 * run after onCreateView. The value is either a Bitmap or a name that is loaded through
 * ImageManager from the "signs/" folder.
 */
package com.norbevan.ppdukraineexam.view.base;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.Tools;

public class BitmapPreviewDialogFragment extends DialogFragment {

    private ImageView bitmapImageView;
    private ImageView closeImageView;

    private Bitmap bitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title is removed before inflating because a window feature must be requested before
        // the dialog's content is added, and that content is this returned view.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        final View view = inflater.inflate(R.layout.bitmap_preview_layout,
                container, false);
        bitmapImageView = (ImageView) view.findViewById(R.id.bitmapImageView);
        closeImageView = (ImageView) view.findViewById(R.id.closeImageView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.windowAnimations = R.style.DialogAnimation;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final MainActivity controller = MainActivity.getInstance();
        final Object input = controller.getCommunicationValue("bitmapToPreview");
        // Any value that is not a Bitmap is turned into text and used as a path under "signs/", so
        // an input of "x" loads "signs/x".
        if (input instanceof Bitmap) {
            bitmap = (Bitmap) input;
        } else {
            bitmap = ImageManager.getImage(controller,
                    "signs/" + input);
        }
        updateComponents();
        addListeners();
    }

    private void updateComponents() {
        try {
            // The bitmap is scaled against the full screen width (the factor is 1). Any exception
            // from scaling or from setting the image is printed, and the image view is left
            // without an image.
            bitmapImageView.setImageBitmap(Tools.fitToBoundsUseMinimumLength(
                    bitmap, (int) (1f * MainActivity.SCREEN_WIDTH)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addListeners() {
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog, which is the only way out that this class wires up.
                dismiss();
            }
        });
    }

}
