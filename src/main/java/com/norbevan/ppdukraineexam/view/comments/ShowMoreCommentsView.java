/*
 * Collapsed placeholder for a set of hidden replies. It shows a label built from the reply count
 * and, when tapped, hides itself and reveals the container holding those replies. All constructors
 * inflate the same layout and run setup, which writes the count into the label once.
 */
package com.norbevan.ppdukraineexam.view.comments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norbevan.ppdukraineexam.R;

public class ShowMoreCommentsView extends FrameLayout {

    private TextView textTextView;

    private int answersCount;
    private LinearLayout hiddenCommentsContainer;

    /**
     * The count and container are stored before setup because updateComponents formats the count
     * into the label during setup.
     */
    public ShowMoreCommentsView(@NonNull Context context, int answersCount, LinearLayout hiddenCommentsContainer) {
        super(context);
        this.answersCount = answersCount;
        this.hiddenCommentsContainer = hiddenCommentsContainer;

        setup(context);
    }

    /**
     * Constructors used from XML leave answersCount at its default of 0, so the label is formatted
     * with 0.
     */
    public ShowMoreCommentsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public ShowMoreCommentsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    private void setup(@NonNull Context context) {
        inflate(context, R.layout.show_more_comments_view, this);
        getComponentsFromLayout();
        updateComponents();
        addListeners();
    }

    private void addListeners() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The swap only goes one way; nothing here collapses the replies again.
                ShowMoreCommentsView.this.setVisibility(GONE);
                hiddenCommentsContainer.setVisibility(VISIBLE);
            }
        });
    }

    private void getComponentsFromLayout() {
        textTextView = findViewById(R.id.text);
    }

    private void updateComponents() {
        // The string resource serves as a format pattern with the count as its single argument.
        textTextView.setText(String.format(getContext().getString(R.string.x_more_replies), answersCount));
    }
}
