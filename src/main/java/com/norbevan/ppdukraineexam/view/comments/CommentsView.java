/*
 * Shows the comment threads of one question in an overlay frame. setQuestionId picks the question,
 * show makes the overlay visible and starts a load if none has finished, and a Retrofit callback
 * turns the response into CommentObject trees that updateComments sorts and lays out. addToView
 * walks each root and its answers depth-first, indenting by nesting depth. Unless a comment to
 * scroll to is set, it moves every comment past the third of a thread into a hidden container,
 * which closeThread follows with a show-more view. answerIndex, showMoreCommentsLevel and
 * hiddenCommentsContainer carry per-thread state between these two methods, so closeThread must
 * run before each new root and after the last one.
 */
package com.norbevan.ppdukraineexam.view.comments;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.controller.CommentsController;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.MessageController;
import com.norbevan.ppdukraineexam.model.CommentObject;
import com.norbevan.ppdukraineexam.model.OnEventListener;
import com.norbevan.ppdukraineexam.model.OnPropertyChangeListener;
import com.norbevan.ppdukraineexam.web.WebManager;
import com.norbevan.ppdukraineexam.web.model.CommentWebData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentsView extends FrameLayout {

    /**
     * Hosting activity, cast from the constructor context, so the view only works when inflated
     * with that activity as its context.
     */
    private MainActivity controller;
    private TextView closeCommentsButton;
    private TextView createCommentTextView;
    private TextView sortByPopularityButton;
    private TextView sortByOrderButton;
    private LinearLayout commentsContainer;
    private ScrollView commentsScrollContainer;
    private ProgressBar progressView;
    private TextView infoLabel;
    private View sortingContainer;
    private OnCloseListener onCloseListener;

    private int questionId;
    /**
     * Becomes true only after a response has been applied; while false, show starts a fresh load.
     */
    private boolean isDataLoaded = false;
    private List<CommentObject> comments;
    /**
     * Chooses the comparator in updateComments: like result descending when true, update time
     * newest first when false.
     */
    private boolean isSortByPopularity = true;
    /**
     * Hidden rows of the thread being laid out; addToView creates it on the fourth comment, and
     * closeThread resets it to null.
     */
    private LinearLayout hiddenCommentsContainer;

    /**
     * Counts comments added in the current thread, root plus all nested answers in depth-first
     * order; index 3 is the first one hidden.
     */
    private int answerIndex;
    /**
     * Nesting depth minus one of the thread's fourth comment; closeThread uses it to indent the
     * show-more view.
     */
    private int showMoreCommentsLevel;
    /**
     * Comment the view was opened for; while non-null nothing is hidden, and its row becomes the
     * scroll target.
     */
    private CommentObject commentToShow;
    /**
     * Row matching commentToShow in the last layout pass, or null if none matched.
     */
    private View toScrollCommentView;

    public CommentsView(Context context) {
        super(context);
        setup(context);
    }

    public CommentsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public CommentsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    private void setup(Context context) {
        this.controller = (MainActivity) context;
        // Inflation must come first, because the findViewById calls that follow search the newly
        // added children.
        inflate(controller, R.layout.comments_view, this);

        getComponentsFromLayout();
        // Applies the initial popularity styling, since isSortByPopularity starts true.
        updateSortingComponents();
        addListeners();
    }

    private void getComponentsFromLayout() {
        closeCommentsButton = findViewById(R.id.closeCommentsButton);
        progressView = findViewById(R.id.progressView);
        commentsContainer = findViewById(R.id.commentsContainer);
        infoLabel = findViewById(R.id.infoLabel);
        sortingContainer = findViewById(R.id.sortingContainer);
        sortByPopularityButton = findViewById(R.id.sortByPopularityButton);
        sortByOrderButton = findViewById(R.id.sortByOrderButton);
        createCommentTextView = findViewById(R.id.createCommentTextView);
        commentsScrollContainer = findViewById(R.id.commentsScrollContainer);
    }

    /**
     * Styles the active tab bold, in the dark colour, with the bottom line background; the other
     * tab gets normal weight, the dark_eight_alpha colour and no background.
     */
    private void updateSortingComponents() {
        if (isSortByPopularity) {
            sortByPopularityButton.setTextColor(ContextCompat.getColor(controller, R.color.dark));
            sortByPopularityButton.setTypeface(sortByPopularityButton.getTypeface(), Typeface.BOLD);
            sortByPopularityButton.setBackgroundResource(R.drawable.bottom_line_background);
            sortByOrderButton.setTextColor(ContextCompat.getColor(controller, R.color.dark_eight_alpha));
            sortByOrderButton.setTypeface(Typeface.create(sortByOrderButton.getTypeface(), Typeface.NORMAL));
            sortByOrderButton.setBackground(null);
        } else {
            sortByPopularityButton.setTextColor(ContextCompat.getColor(controller, R.color.dark_eight_alpha));
            sortByPopularityButton.setTypeface(Typeface.create(sortByPopularityButton.getTypeface(), Typeface.NORMAL));
            sortByPopularityButton.setBackground(null);
            sortByOrderButton.setTextColor(ContextCompat.getColor(controller, R.color.dark));
            sortByOrderButton.setTypeface(sortByPopularityButton.getTypeface(), Typeface.BOLD);
            sortByOrderButton.setBackgroundResource(R.drawable.bottom_line_background);
        }
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    private void addListeners() {
        closeCommentsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onCloseListener != null) {
                    onCloseListener.onClosed();
                }
                // Hides itself after notifying, so the listener runs while the view is still
                // visible.
                setVisibility(GONE);
            }
        });

        sortByPopularityButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the tab that is already active is ignored, avoiding a re-sort and
                // rebuild.
                if(!isSortByPopularity) {
                    isSortByPopularity = true;
                    updateSortingComponents();
                    updateComments();
                }
            }
        });

        sortByOrderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isSortByPopularity) {
                    isSortByPopularity = false;
                    updateSortingComponents();
                    updateComments();
                }
            }
        });

        createCommentTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parent id 0 starts a top-level comment; reply listeners pass the replied
                // comment's id instead.
                createCommentClicked(0);
            }
        });
    }

    /**
     * Opens the write dialog for a new comment or reply when the user is authorized, otherwise
     * shows the login-required message. The dialog reports true when something changed, which
     * marks the data stale and reloads it if the view is visible.
     */
    private void createCommentClicked(int parentId) {
        if(DataControllerHelper.getUser().isAuthorized()) {
            WriteCommentDialogFragment fragment = new WriteCommentDialogFragment();
            fragment.init(parentId, questionId, new OnPropertyChangeListener() {
                @Override
                public void onChanged(Object value) {
                    boolean isValueChanged = (boolean) value;
                    if(isValueChanged) {
                        reloadData();
                    }
                }
            });
            fragment.show(controller.getSupportFragmentManager(), WriteCommentDialogFragment.class.toString());
        } else {
            MessageController messageController = new MessageController();
            messageController.showNeedLoginMessage(controller);
        }
    }

    /**
     * Same dialog, initialised with the existing comment; unlike createCommentClicked, no
     * authorization check is made here.
     */
    private void editCommentClicked(CommentObject object) {
        WriteCommentDialogFragment fragment = new WriteCommentDialogFragment();
        fragment.init(object, questionId, new OnPropertyChangeListener() {
            @Override
            public void onChanged(Object value) {
                boolean isValueChanged = (boolean) value;
                if(isValueChanged) {
                    reloadData();
                }
            }
        });
        fragment.show(controller.getSupportFragmentManager(), WriteCommentDialogFragment.class.toString());
    }

    /**
     * If data is already loaded the existing rows stay as they are, so a new toShow takes effect
     * only at the next layout pass.
     */
    public void show(CommentObject toShow) {
        commentToShow = toShow;
        setVisibility(VISIBLE);
        if(!isDataLoaded) {
            loadData();
        }
    }

    /**
     * Clears old rows and hides everything but the progress bar before enqueuing. The new
     * DataCallback captures the current questionId, which ties the request to that question.
     */
    private void loadData() {
        isDataLoaded = false;
        commentsContainer.setVisibility(GONE);
        commentsContainer.removeAllViews();
        sortingContainer.setVisibility(GONE);
        infoLabel.setVisibility(GONE);
        createCommentTextView.setVisibility(GONE);
        progressView.setVisibility(VISIBLE);
        WebManager.getInstance().getCommentsByQuestionId(questionId).enqueue(new DataCallback());
    }

    /**
     * Rebuilds every row from comments, after a response and on each tab switch. Only the root
     * list is sorted; answers keep the order getAnswers returns.
     */
    private void updateComments() {
        commentsContainer.removeAllViews();
        toScrollCommentView = null;
        if(comments.size() == 0) {
            infoLabel.setText(getResources().getString(R.string.no_comments));
            infoLabel.setVisibility(VISIBLE);
        } else {
            final CommentsController commentsController = new CommentsController();
            // Example with root like results 5, 12 and -3: popularity order gives 12, 5, -3; order
            // mode puts the later update time first.
            Collections.sort(comments, new Comparator<CommentObject>() {
                @Override
                public int compare(CommentObject c1, CommentObject c2) {
                    if(isSortByPopularity) {
                        return c2.getLikeResult() - c1.getLikeResult();
                    } else {
                        return (int)(commentsController.getUpdateAtInSeconds(c2) - commentsController.getUpdateAtInSeconds(c1));
                    }
                }
            });
            // Each root is added at depth 0, which makes addToView close the previous thread
            // first.
            for(CommentObject comment : comments) {
                addToView(comment, 0);
            }
            // Closes the last thread, since no following root triggers it.
            closeThread();
            commentsContainer.setVisibility(VISIBLE);
            sortingContainer.setVisibility(VISIBLE);
            if(toScrollCommentView != null) {
                // Posted so the scroll runs after layout, when the target row's top position has
                // been measured.
                commentsScrollContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        commentsScrollContainer.scrollTo(0, toScrollCommentView.getTop());
                    }
                });
            }
        }
        // The write button is shown whether or not there are comments.
        createCommentTextView.setVisibility(VISIBLE);
    }

    /**
     * Adds one row with a 20dp left indent per depth level and a 34dp top gap, then recurses into
     * the answers at depth plus one. Example: root A has answer B, and B has answers C and D. A, B
     * and C get answerIndex 0 to 2 and stay visible; D at depth 2 is hidden and sets
     * showMoreCommentsLevel to 1.
     */
    private void addToView(final CommentObject commentObject, int padding) {
        // Depth 0 marks a new root, so the previous thread's counters and hidden container are
        // settled first.
        if(padding == 0) {
            closeThread();
        }

        CommentItemView commentItemView = new CommentItemView(controller, commentObject);
        // The listeners capture this comment: reply uses its id as the parent id, and edit passes
        // the object itself.
        commentItemView.setReplyListener(new OnEventListener() {
            @Override
            public void onEvent(Object value) {
                createCommentClicked(commentObject.getId());
            }
        });
        commentItemView.setEditListener(new OnEventListener() {
            @Override
            public void onEvent(Object value) {
                editCommentClicked(commentObject);
            }
        });
        LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // From the fourth comment of a thread on, comments go to a hidden container
        if(answerIndex >= 3 && commentToShow == null) {
            // Recorded once, from the first hidden comment, as one less than its depth.
            if(answerIndex == 3) {
                showMoreCommentsLevel = padding - 1;
            }
            // The container is inserted where the first hidden comment would have gone, so
            // revealing it keeps the order; closeThread adds the show-more view after it.
            if(hiddenCommentsContainer == null) {
                hiddenCommentsContainer = new LinearLayout(controller);
                hiddenCommentsContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                hiddenCommentsContainer.setOrientation(LinearLayout.VERTICAL);
                hiddenCommentsContainer.setVisibility(GONE);
                commentsContainer.addView(hiddenCommentsContainer);
            }
            lP.setMargins(padding * Tools.fromDPToPX(20), Tools.fromDPToPX(34), 0, 0);
            hiddenCommentsContainer.addView(commentItemView, lP);
        } else {
            lP.setMargins(padding * Tools.fromDPToPX(20), Tools.fromDPToPX(34), 0, 0);
            commentsContainer.addView(commentItemView, lP);
        }
        // Matching uses equals, so the scroll target depends on how CommentObject defines
        // equality.
        if(commentToShow != null && commentToShow.equals(commentObject)) {
            toScrollCommentView = commentItemView;
        }
        // Incremented before the answers are visited, so children get indices after their parent.
        answerIndex++;
        for(CommentObject c : commentObject.getAnswers()) {
            addToView(c, padding + 1);
        }
    }

    private void closeThread() {
        // Close the previous thread: offer a "show more" view for its hidden answers
        if(answerIndex > 2 && (hiddenCommentsContainer != null && hiddenCommentsContainer.getChildCount() > 0)) {
            // The count passed is answerIndex - 3, the comments of this thread beyond the first
            // three; in the example above, 4 - 3 = 1. With a comment to show, nothing is hidden,
            // the container stays null and this branch is skipped.
            ShowMoreCommentsView showMoreCommentsView = new ShowMoreCommentsView(controller, answerIndex - 3, hiddenCommentsContainer);
            LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Indented to showMoreCommentsLevel times 20dp plus 48dp, 13dp below the previous row;
            // for level 1 that is 68dp.
            lP.setMargins(showMoreCommentsLevel * Tools.fromDPToPX(20) + Tools.fromDPToPX(48), Tools.fromDPToPX(13), 0, 0);
            commentsContainer.addView(showMoreCommentsView, lP);
        }
        // Reset on every call, so each thread counts from zero.
        answerIndex = 0;
        showMoreCommentsLevel = 0;
        hiddenCommentsContainer = null;
    }

    /**
     * Leaves isDataLoaded false, so the next show call retries the load.
     */
    private void loadDataFail() {
        progressView.setVisibility(GONE);
        infoLabel.setText(getResources().getString(R.string.no_connection));
        infoLabel.setVisibility(VISIBLE);
    }

    /**
     * Repeating the current id keeps the loaded list; the field starts at 0, so a first call with
     * id 0 returns here.
     */
    public void setQuestionId(int questionId) {
        if(this.questionId == questionId) {
            return;
        }
        this.questionId = questionId;
        reloadData();
    }

    /**
     * While hidden this only marks the data stale, and the next show performs the load.
     */
    private void reloadData() {
        isDataLoaded = false;
        if(getVisibility() == VISIBLE) {
            loadData();
        }
    }

    public interface OnCloseListener {
        void onClosed();
    }

    /**
     * Applies one comments response; Retrofit on Android delivers these callbacks on the main
     * thread, so views are touched directly.
     */
    class DataCallback implements Callback<List<CommentWebData>> {

        // The question this request was made for; an answer for an earlier question is dropped.
        private final int requestQuestionId = questionId;

        @Override
        public void onResponse(Call<List<CommentWebData>> call, Response<List<CommentWebData>> response) {
            // An answer for a previous question is dropped, leaving the current request's progress
            // bar in place.
            if(requestQuestionId != questionId) {
                return;
            }
            // Retrofit gives a null body for non-2xx responses; it is treated as an empty list, so
            // the no-comments label shows instead of an error.
            List<CommentWebData> dataList = response.body();
            progressView.setVisibility(GONE);
            if(dataList == null) {
                if(comments == null) {
                    comments = new ArrayList<>();
                }
                comments.clear();
            } else {
                CommentsController commentsController = new CommentsController();
                comments = commentsController.getComments(dataList);
            }
            updateComments();
            // Set after layout; from here on show skips loading until reloadData clears it.
            isDataLoaded = true;
        }

        @Override
        public void onFailure(Call<List<CommentWebData>> call, Throwable t) {
            // Logged before the question check, so failures of stale requests are printed but
            // leave the UI alone.
            t.printStackTrace();
            if(requestQuestionId != questionId) {
                return;
            }
            loadDataFail();
        }
    }
}
