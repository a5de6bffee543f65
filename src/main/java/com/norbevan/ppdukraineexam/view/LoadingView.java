/*
 * Provides an overlay with three modes: a progress indicator, a second alpha progress indicator,
 * and a refresh prompt shown after a failure. Each constructor inflates the layout into this view
 * and leaves it hidden. loadingFailed stores a task; a tap on the refresh text hides the overlay
 * and reruns that task on the UI thread.
 */
package com.norbevan.ppdukraineexam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;

public class LoadingView extends FrameLayout {

    private View progressContainer;
    private View refreshContainer;
    private View refreshTextView;
    /**
     * Retry action stored by loadingFailed; while it is null, a refresh tap only hides the
     * overlay.
     */
    private Runnable task;
    private View alphaProgressContainer;

    public LoadingView(Context context) {
        super(context);
        setup();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    public void setup() {
        inflate(getContext(), R.layout.loading_view, this);
        getComponentsFromLayout();
        setupComponents();
        addListeners();
    }

    private void setupComponents() {
        loadingCompleted();
    }

    private void addListeners() {
        refreshTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is hidden before the task reruns, so the task can show loading again
                // itself.
                setupComponents();
                if (task != null) {
                    MainActivity.getInstance().runOnUiThread(task);
                }
            }
        });
    }

    private void getComponentsFromLayout() {
        progressContainer = findViewById(R.id.progressContainer);
        refreshContainer = findViewById(R.id.refreshContainer);
        refreshTextView = findViewById(R.id.refreshTextView);
        alphaProgressContainer = findViewById(R.id.alphaProgressContainer);
    }

    /**
     * Leaves alphaProgressContainer as it is; showAlphaLoading likewise leaves progressContainer
     * as it is.
     */
    public void showLoading() {
        setVisibility(VISIBLE);
        progressContainer.setVisibility(VISIBLE);
        refreshContainer.setVisibility(GONE);
    }

    public void showAlphaLoading() {
        setVisibility(VISIBLE);
        alphaProgressContainer.setVisibility(VISIBLE);
        refreshContainer.setVisibility(GONE);
    }

    public void hideAlphaLoading() {
        // Hides the whole overlay; progressContainer keeps whatever visibility it had until the
        // next show or loadingCompleted call.
        setVisibility(GONE);
        alphaProgressContainer.setVisibility(GONE);
    }

    public void loadingFailed(Runnable task) {
        setVisibility(VISIBLE);
        progressContainer.setVisibility(GONE);
        alphaProgressContainer.setVisibility(GONE);
        refreshContainer.setVisibility(VISIBLE);
        this.task = task;
    }

    public void loadingCompleted() {
        setVisibility(GONE);
        progressContainer.setVisibility(GONE);
        alphaProgressContainer.setVisibility(GONE);
        refreshContainer.setVisibility(GONE);
    }
}
