/*
 * Horizontal progress bar that sets the width of an inner done view to a percentage of its own
 * width. The value may come from XML or from setValue, but the width is known only after the first
 * global layout, so updates before then are skipped and that layout callback applies the stored
 * value.
 */
package com.norbevan.ppdukraineexam.view.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;

public class ProgressView extends FrameLayout {

    private MainActivity controller;
    private View progressDoneView;
    private int value;
    private int width;

    public ProgressView(Context context) {
        super(context);
        setup(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context, attrs);
    }

    private void setup(Context context, AttributeSet attrs) {
        controller = (MainActivity) context;
        inflate(controller, R.layout.progress_view, this);
        getComponentsFromLayout();
        updateViewComponentsAccordingParams(attrs);
        addListeners();
        if (isInEditMode()) {
            updateView();
        }
    }

    private void addListeners() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the width is captured once and later size
                // changes are not reflected.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                width = getWidth();
                updateView();
            }
        });
    }

    private void updateViewComponentsAccordingParams(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray a = controller.obtainStyledAttributes(attrs, R.styleable.ProgressView, 0, 0);
        try {
            // Reads attribute index 0 as an integer percentage, defaulting to 0.
            int value = a.getInt(0, 0);
            setValue(value);
        } finally {
            a.recycle();
        }
    }

    private void getComponentsFromLayout() {
        progressDoneView = findViewById(R.id.progressDoneView);
    }

    public void setValue(float val) {
        // A fraction is scaled to a percentage and truncated, so 0.375 becomes 37 and 0.999
        // becomes 99.
        setValue((int) (val * 100));
    }

    public void setValue(int val) {
        // Equal values are ignored; since value starts at 0, setting 0 first does nothing.
        if (this.value == val) {
            return;
        }
        this.value = val;
        updateView();
    }

    private void updateView() {
        if (isInEditMode()) {
            // The layout editor gets a fixed width of 50 as a preview.
            progressDoneView.getLayoutParams().width = 50;
            progressDoneView.requestLayout();
        } else {
            if (width == 0) {
                return;
            }
            // Multiplying before dividing keeps integer precision: width 300 and value 37 give 111
            // pixels.
            int doneWidth = width * value / 100;
            progressDoneView.getLayoutParams().width = doneWidth;
            progressDoneView.requestLayout();
        }
    }

}
