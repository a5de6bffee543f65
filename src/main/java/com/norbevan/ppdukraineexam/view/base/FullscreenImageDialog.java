/*
 * Fullscreen dialog that shows a zoomable copy of an ImageView's picture and closes when the close
 * image is tapped; setup runs once from the constructor, and show(ImageView) loads the image
 * before displaying.
 */
package com.norbevan.ppdukraineexam.view.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.Tools;

public class FullscreenImageDialog extends Dialog {

    private SubsamplingScaleImageView image;

    public FullscreenImageDialog(Context context) {
        this(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    public FullscreenImageDialog(Context context, int theme) {
        super(context, theme);
        setup();
    }

    private void setup() {
        // The title feature has to be requested before setContentView, because Android throws if
        // it is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.fullscreen_image_dialog_layout);
        findViewById(R.id.closeImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        image = (SubsamplingScaleImageView) findViewById(R.id.image);
    }

    public void show(ImageView imageView) {
        // The image view's current drawable is converted to a bitmap through
        // Tools.drawableToBitmap and handed to the scalable view before the dialog appears.
        image.setImage(ImageSource.bitmap(Tools.drawableToBitmap(imageView.getDrawable())));
        show();
    }

}
