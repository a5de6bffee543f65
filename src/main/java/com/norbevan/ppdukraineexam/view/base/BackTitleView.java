/*
 * Header bar that inflates a back image and a title into itself, fills the title from XML, and
 * handles back taps. Each constructor runs setup, whose order matters: the layout is inflated
 * before children are looked up, and those children must exist before the title is set or the
 * click listener is attached.
 */
package com.norbevan.ppdukraineexam.view.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.model.OnEventListener;

public class BackTitleView extends FrameLayout {

    private MainActivity controller;
    private ImageView backImageView;
    private TextView titleTextView;
    private OnEventListener onBackPressedListener;

    public BackTitleView(Context context) {
        super(context);
        setup(context, null);
    }

    public BackTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    public BackTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context, attrs);
    }

    private void setup(Context context, AttributeSet attrs) {
        // The host context is cast to MainActivity, so this view only works inside that activity;
        // any other context throws ClassCastException.
        controller = (MainActivity) context;
        inflate(controller, R.layout.back_title_view, this);
        getComponentsFromLayout();
        updateViewComponents(attrs);
        addListeners();
    }

    private void updateViewComponents(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray a = controller.obtainStyledAttributes(attrs, R.styleable.BackTitleView, 0, 0);
        try{
            // Index 0 is the only attribute read from the BackTitleView styleable; an unset title
            // gives null, which leaves the text empty.
            String title = a.getString(0);
            titleTextView.setText(title);
        }finally {
            a.recycle();
        }
    }

    private void getComponentsFromLayout() {
        backImageView = (ImageView) findViewById(R.id.backImageView);
        titleTextView = (TextView) findViewById(R.id.titleTextView);
    }

    private void addListeners() {
        backImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The optional listener is told first, with a null payload, and back navigation
                // runs afterward whether or not a listener is set.
                if (onBackPressedListener != null) {
                    onBackPressedListener.onEvent(null);
                }
                controller.onBackPressed();
            }
        });
    }

    public void setOnBackPressedListener(OnEventListener listener) {
        onBackPressedListener = listener;
    }

}
