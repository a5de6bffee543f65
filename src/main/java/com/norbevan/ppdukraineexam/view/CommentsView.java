/*
 * Shows the comments for one question in a panel that can be opened, re-sorted and closed. show
 * makes the panel visible and fetches only when the current question's comments are not yet
 * loaded. loadData clears the panel, shows the progress bar and enqueues a WebManager request, and
 * DataCallback converts the reply into CommentObjects and hands them to updateComments.
 * updateComments puts the top-level comments in descending order of net likes or of update time,
 * then adds each one with its nested answers as indented CommentItemView rows. setQuestionId marks
 * the data stale and refetches at once only while the panel is visible, and the sort buttons
 * re-sort the held list without a new request.
 */
package com.norbevan.ppdukraineexam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.controller.CommentsController;
import com.norbevan.ppdukraineexam.converter.WebToModelConverter;
import com.norbevan.ppdukraineexam.model.CommentObject;
import com.norbevan.ppdukraineexam.web.WebManager;
import com.norbevan.ppdukraineexam.web.model.CommentWebData;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentsView extends FrameLayout {

    private MainActivity controller;
    private TextView closeCommentsButton, infoLabel;
    private ProgressBar progressView;
    private LinearLayout commentsContainer;
    private View sortingContainer;
    private TextView sortByRatingButton, sortByTimeButton;

    /**
     * isDataLoaded becomes true only after a response for the current question is rendered;
     * isSortByRating starts true, so rating order is the default.
     */
    private boolean isDataLoaded = false, isSortByRating = true;
    private OnCloseListener onCloseListener;

    /**
     * Starts at 0, so calling setQuestionId(0) on a new view returns early and changes nothing.
     */
    private int questionId;
    private List<CommentObject> comments;

    public CommentsView(@NonNull Context context) {
        super(context);
        setup(context);
    }

    public CommentsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public CommentsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    /**
     * Child views must be found before the sort colours are set and the listeners attached, as
     * both steps use them.
     */
    private void setup(Context context) {
        controller = (MainActivity) context;
        inflate(controller, R.layout.comments_view, this);

        getComponentsFromLayout();
        updateSortingComponents();
        addListeners();
    }

    private void getComponentsFromLayout() {
        closeCommentsButton = findViewById(R.id.closeCommentsButton);
        progressView = findViewById(R.id.progressView);
        commentsContainer = findViewById(R.id.commentsContainer);
        infoLabel = findViewById(R.id.infoLabel);
        sortingContainer = findViewById(R.id.sortingContainer);
        sortByRatingButton = findViewById(R.id.sortByPopularityButton);
        sortByTimeButton = findViewById(R.id.sortByOrderButton);
    }

    private void updateSortingComponents() {
        // The active sort button gets the dark colour and the other gets the faded one; the two
        // calls always make opposite choices.
        sortByRatingButton.setTextColor(controller.getResources().getColor(isSortByRating ? R.color.dark : R.color.dark_eight_alpha));
        sortByTimeButton.setTextColor(controller.getResources().getColor(isSortByRating ? R.color.dark_eight_alpha : R.color.dark));
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    private void addListeners() {
        closeCommentsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCloseListener != null) {
                    onCloseListener.onClosed();
                }
                // Hiding keeps the rows and isDataLoaded, so a later show for the same question
                // reuses them without a request.
                setVisibility(View.GONE);
            }
        });

        sortByRatingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a real change of sort order re-renders; tapping the already active button
                // does nothing.
                if (!isSortByRating) {
                    isSortByRating = true;
                    updateSortingComponents();
                    updateComments();
                }
            }
        });

        sortByTimeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSortByRating) {
                    isSortByRating = false;
                    updateSortingComponents();
                    updateComments();
                }
            }
        });
    }

    public void show() {
        setVisibility(View.VISIBLE);

        // After a failed load isDataLoaded is still false, so the next show retries the request.
        if (!isDataLoaded) {
            loadData();
        }
    }

    private void loadData() {
        // Resetting before the request keeps rows, labels and sort buttons from an earlier
        // question out of sight while loading.
        isDataLoaded = false;
        commentsContainer.setVisibility(View.GONE);
        commentsContainer.removeAllViews();
        sortingContainer.setVisibility(View.GONE);
        infoLabel.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        WebManager.getInstance().getCommentsByQuestionId(questionId).enqueue(new DataCallback());
    }

    private void updateComments() {
        commentsContainer.removeAllViews();
        if (comments.size() == 0) {
            // no comments
            infoLabel.setText(getResources().getString(R.string.no_comments));
            infoLabel.setVisibility(View.VISIBLE);
        } else {
            // sort comments
            Collections.sort(comments, new Comparator<CommentObject>() {
                @Override
                public int compare(CommentObject o1, CommentObject o2) {
                    int r1, r2;
                    if (isSortByRating) {
                        r1 = o2.getLikeResult();
                        r2 = o1.getLikeResult();
                    } else {
                        r1 = (int) new CommentsController().getUpdateAtInSeconds(o2);
                        r2 = (int) new CommentsController().getUpdateAtInSeconds(o1);
                    }

                    return r1 - r2;
                }
            });

            for (CommentObject comment : comments) {
                addToView(comment, 0);
            }

            commentsContainer.setVisibility(View.VISIBLE);
            sortingContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds a row and then its answers depth-first, so each reply directly follows its parent. The
     * left margin is layer times 20dp and the top margin is 13dp, so a reply to a reply sits at
     * layer 2, 40dp in.
     */
    private void addToView(CommentObject comment, int layer) {
        CommentItemView commentItemView = new CommentItemView(controller, comment);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(layer * Tools.fromDPToPX(20), Tools.fromDPToPX(13), 0, 0);
        commentsContainer.addView(commentItemView, layoutParams);

        for (CommentObject answerComment : comment.getAnswers()) {
            addToView(answerComment, layer + 1);
        }
    }

    /**
     * The comments container stays hidden and isDataLoaded stays false, so only the no-connection
     * message is shown.
     */
    private void loadDataFail() {
        progressView.setVisibility(View.GONE);

        infoLabel.setText(getResources().getString(R.string.no_connection));
        infoLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Passing the current id again does nothing, so data that is already loaded is kept.
     */
    public void setQuestionId(int questionId) {
        if (this.questionId == questionId) {
            return;
        }

        this.questionId = questionId;
        questionIdChanged();
    }

    private void questionIdChanged() {
        isDataLoaded = false;
        if (getVisibility() == View.VISIBLE) {
            loadData();
        }
    }

    class DataCallback implements Callback<List<CommentWebData>> {

        // The question this request was made for; an answer for an earlier question is dropped.
        private final int requestQuestionId = questionId;

        @Override
        public void onResponse(@NonNull Call<List<CommentWebData>> call, @NonNull Response<List<CommentWebData>> response) {
            if (requestQuestionId != questionId) {
                return;
            }
            List<CommentWebData> commentWebData = response.body();
            progressView.setVisibility(View.GONE);
            comments = WebToModelConverter.getComments(commentWebData);
            updateComments();

            // Set after rendering, so a later show for this question skips fetching.
            isDataLoaded = true;
        }

        @Override
        public void onFailure(@NonNull Call<List<CommentWebData>> call, @NonNull Throwable t) {
            // The stack trace is printed even for a reply that is then dropped as stale.
            t.printStackTrace();
            if (requestQuestionId != questionId) {
                return;
            }
            loadDataFail();
        }
    }

    /**
     * Called by the close button just before the panel hides itself.
     */
    interface OnCloseListener {
        void onClosed();
    }
}
