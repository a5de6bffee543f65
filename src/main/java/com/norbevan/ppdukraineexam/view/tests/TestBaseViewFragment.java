/*
 * Runs a question-by-question test over one ticket and keeps its answers, timer and statistics.
 * After loadData fetches question ratings, the load callback builds a numbered strip for the
 * ticket's questions, starts a one-second timer and renders the current question with tappable
 * options. Taps gather option indices in choosedAnswers; once their count equals the question's
 * answer length, userMakeAnswer records the answer in stateData, plays the right-answer animation
 * or calls the wrong-answer hook, and moves on until stateData reports no next index and
 * testFinished runs. stateData's QUESTION and INFORMATION states decide whether a question is
 * drawn for answering or in review colours. Finishing, restarting and confirmed back navigation
 * all go through syncDataWithServer, which may refresh data, uploads the delta statistics at most
 * once, and then calls the given listener.
 */
package com.norbevan.ppdukraineexam.view.tests;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.controller.DataController;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.LocalPropertyController;
import com.norbevan.ppdukraineexam.controller.MessageController;
import com.norbevan.ppdukraineexam.controller.QuestionRatingController;
import com.norbevan.ppdukraineexam.controller.SessionController;
import com.norbevan.ppdukraineexam.controller.UserStatisticsController;
import com.norbevan.ppdukraineexam.controller.ViewStateController;
import com.norbevan.ppdukraineexam.model.CommentObject;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.FavoritesDataChanges;
import com.norbevan.ppdukraineexam.model.LinkToComment;
import com.norbevan.ppdukraineexam.model.LinkToPdd;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.model.OnFinishListener;
import com.norbevan.ppdukraineexam.model.RateStatusEnum;
import com.norbevan.ppdukraineexam.model.TestViewStateData;
import com.norbevan.ppdukraineexam.model.TicketData;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.model.UserAnswerData;
import com.norbevan.ppdukraineexam.model.localproperties.LocalPropertiesParams;
import com.norbevan.ppdukraineexam.model.question.QuestionData;
import com.norbevan.ppdukraineexam.model.statistics.QuestionsStatistics;
import com.norbevan.ppdukraineexam.model.statistics.UserStatistics;
import com.norbevan.ppdukraineexam.view.base.ProStatusObserverFragment;
import com.norbevan.ppdukraineexam.view.base.animation.BlinkAnimationView;
import com.norbevan.ppdukraineexam.view.comments.CommentsView;
import com.norbevan.ppdukraineexam.web.WebManager;
import com.norbevan.ppdukraineexam.web.model.ResponseUserStatisticsWebData;
import com.norbevan.ppdukraineexam.web.model.question.EntityRateStatusWebData;
import com.norbevan.ppdukraineexam.web.model.question.RateQuestionResponseWebData;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * controller, inherited from the base fragment, serves here as the Context, the main-thread
 * runner, the loader toggle and the navigator between view states.
 */
public abstract class TestBaseViewFragment extends ProStatusObserverFragment implements LocalPropertiesParams {
    
    /**
     * Ticket under test, the source of question lookup by index, the ticket size and the question
     * id list. It is never assigned in this class, so it must be set before onActivityCreated,
     * whose loadData reads its question ids.
     */
    protected TicketData ticketData;
    
    /**
     * Per-test progress: current index, QUESTION or INFORMATION mode, recorded answers, unlocked
     * numbers and per-number backgrounds. Also not assigned here; it must exist before the load
     * callback calls updateComponents.
     */
    protected TestViewStateData stateData;
    
    protected TextView ticketNumberTextView;
    private ImageView imageView;
    private TextView questionTextView;
    private LinearLayout answerOptions;
    private LinearLayout questionNumbersLayout;
    private HorizontalScrollView questionNumbersScrollView;
    private ScrollView educationViewScrollView;
    /**
     * One TextView per ticket question, built in the load callback; entry i shows the number i+1
     * and carries the tag i, which the number click listener reads back as the question index.
     */
    private TextView[] questionNumbers;
    private ImageButton favoritesImageButton;
    private View doneImageView;
    /**
     * Set to true only by showResultView.
     */
    protected boolean isResultViewShowed;
    protected ImageButton playStopImageButton;
    protected ImageButton restartImageButton;
    protected TextView topInfoTextView;
    /**
     * Elapsed playing seconds, incremented by the timer thread only while isPlayed is true, and
     * written into the testing-time statistics when the delta is built.
     */
    protected int time;
    protected TextView timeLabel;
    protected TextView timeTextView;
    /**
     * Created once the data has loaded and cancelled by clearTimer, both on finish and when the
     * view is destroyed.
     */
    private Timer timeTimer;
    private Button playButton;
    private ViewGroup pauseContainer;
    protected QuestionData questionData;
    /**
     * Indices of the options the user has picked for the current question, in pick order.
     * updateQuestionComponents replaces it with a new empty list for each question drawn, and
     * updateInformationComponents reads it back to mark wrong picks.
     */
    private List<Integer> choosedAnswers;
    protected BlinkAnimationView goToPddButton;
    private View selectionRect;
    protected TextView showCommentsButton;
    private View centerContainer;
    protected View bottomContainer;
    private CommentsView commentsView;
    private TextView sectionTittleLabel;
    private TextView allRightAnswersButton;
    /**
     * Once allRightAnswersButton sets it, it stays true, and every updateComponents then schedules
     * another makeRightAnswer, so questions are answered one after another until the test
     * finishes.
     */
    private boolean isMakeAllRightAnswers;
    private View mainContainer;
    private TextView errorAnswerButton;
    private TextView rightAnswerButton;
    private View showExpertCommentButton;
    /**
     * The single-argument setTextSize takes scaled pixels, so 14 gives 14sp for both the number
     * strip and the answer options.
     */
    private int textSize = 14;
    /**
     * Controls whether updateTime counts and whether the pause overlay is hidden; starts true and
     * is toggled by changePlayState.
     */
    protected boolean isPlayed = true;
    /**
     * Set by testFinished; from then on userMakeAnswer ignores input, and restart and back skip
     * their confirmation dialogs.
     */
    protected boolean isFinished;
    /**
     * Guards doStatistics so the delta is sent at most once, even though finish, restart and back
     * can each trigger a sync.
     */
    private boolean isStatisticsSendedToServer;
    protected boolean isSyncedAfterFinish;
    /**
     * Statistics gathered during this test only; created in onActivityCreated, filled by
     * createDeltaStatistics and uploaded by doStatistics if it reports changes.
     */
    protected UserStatistics deltaStatistics;
    protected UserStatisticsController usController;
    private View rateQuestionContainer;
    private TextView likeQuestionCountTextView;
    private TextView dislikeQuestionCountTextView;
    private QuestionRatingController questionRatingController;
    private ImageButton likeQuestionButton;
    private ImageButton dislikeQuestionButton;


    
    /**
     * When set before the data loads, the load callback jumps to the linked question and opens its
     * comments.
     */
    protected LinkToComment linkToComment;
    
    protected View rateQuestionTotalContainer;
    
    private ImageButton showExpertCommentImageButton;
    private ImageButton goToPddImageButton;
    private ImageButton showCommentsImageButton;
    /**
     * Current user's rating of the shown question; the like and dislike handlers compare against
     * it to decide between toggling off to NEUTRAL or switching.
     */
    private RateStatusEnum questionRateStatus;
    private ProgressBar rateQuestionProgressBar;

    /**
     * The bottom navigation is always hidden while a test screen is shown.
     */
    @Override
    protected void updateBottomNavigationVisibility() {
        controller.setBottomNavigationVisibility(false);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the XML root's layout params are not applied; every view
        // is looked up once here and reused for the life of the view.
        View v = inflater.inflate(R.layout.examing_view, null);
        mainContainer = v.findViewById(R.id.mainContainer);
        questionNumbersLayout = v.findViewById(R.id.examinViewQuestionNumbers);
        ticketNumberTextView = v.findViewById(R.id.examingViewTicketNumberTextView);
        imageView = v.findViewById(R.id.examingViewImageView);
        questionTextView = v.findViewById(R.id.examingViewQuestionTextView);
        answerOptions = v.findViewById(R.id.examingViewAnswerOptions);
        questionNumbersScrollView = v.findViewById(R.id.examingViewQuestionNumersScrollView);
        educationViewScrollView = v.findViewById(R.id.educationViewScrollView);
        doneImageView = v.findViewById(R.id.doneImageView);
        // The right-answer badge starts fully transparent and becomes visible only while
        // startRightAnimation plays.
        doneImageView.setAlpha(0);
        playStopImageButton = v.findViewById(R.id.playStopImageButton);
        restartImageButton = v.findViewById(R.id.restartImageButton);
        favoritesImageButton = v.findViewById(R.id.favoritesImageButton);
        timeLabel = v.findViewById(R.id.timeLabel);
        timeTextView = v.findViewById(R.id.timeTextView);
        pauseContainer = v.findViewById(R.id.pauseContainer);
        playButton = v.findViewById(R.id.playButton);
        goToPddButton = v.findViewById(R.id.goToPddButton);
        topInfoTextView = v.findViewById(R.id.topInfoTextView);
        selectionRect = v.findViewById(R.id.selectionRect);
        showCommentsButton = v.findViewById(R.id.showCommentsButton);
        centerContainer = v.findViewById(R.id.centerContainer);
        bottomContainer = v.findViewById(R.id.bottomContainer);
        commentsView = v.findViewById(R.id.commentsView);
        sectionTittleLabel = v.findViewById(R.id.sectionTittleLabel);
        allRightAnswersButton = v.findViewById(R.id.allRightAnswersButton);
        errorAnswerButton = v.findViewById(R.id.errorAnswerButton);
        rightAnswerButton = v.findViewById(R.id.rightAnswerButton);
        rateQuestionTotalContainer = v.findViewById(R.id.rateQuestionTotalContainer);
        rateQuestionContainer = v.findViewById(R.id.rateQuestionContainer);
        likeQuestionButton = v.findViewById(R.id.likeQuestionButton);
        likeQuestionCountTextView = v.findViewById(R.id.likeQuestionCountTextView);
        dislikeQuestionButton = v.findViewById(R.id.dislikeQuestionButton);
        dislikeQuestionCountTextView = v.findViewById(R.id.dislikeQuestionCountTextView);
        rateQuestionProgressBar = v.findViewById(R.id.rateQuestionProgressBar);
        showExpertCommentImageButton = v.findViewById(R.id.showExpertCommentImageButton);
        showExpertCommentButton = v.findViewById(R.id.showExpertCommentButton);
        goToPddImageButton = v.findViewById(R.id.goToPddImageButton);
        showCommentsImageButton = v.findViewById(R.id.showCommentsImageButton);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        questionRatingController = new QuestionRatingController();
        deltaStatistics = new UserStatistics();
        // The test content stays hidden behind the loader until question ratings have loaded,
        // whatever their outcome.
        mainContainer.setVisibility(View.GONE);
        controller.setLoaderVisibility(true,false);
        loadData(new OnCompletedListener() {
            @Override
            public void onSuccess(Object data) {
                Context context = getContext();
                // The load is asynchronous; if the fragment has been detached by the time it
                // completes, nothing is built.
                if (context == null) {
                    return;
                }
                mainContainer.setVisibility(View.VISIBLE);
                controller.setLoaderVisibility(false);
                // This run count feeds both the every-8th-run data refresh in
                // tryUpdateDataFromServerSide and the promo threshold in tryShowTelegramPromo.
                new LocalPropertyController().increaseTestRunCount();
                questionRateStatus = RateStatusEnum.NEUTRAL;
                // usController is built over deltaStatistics, the same object doStatistics later
                // checks and uploads.
                usController = new UserStatisticsController(deltaStatistics);
                questionNumbers = new TextView[ticketData.getSize()];
                // Each number cell is a 34dp square; for a ticket of 20 questions the strip holds
                // 20 cells with 5dp gaps, the first without a left margin.
                int questionItemSizeInPX = Tools.fromDPToPX(34);
                TextView tempTextView;
                LinearLayout.LayoutParams tempLP;
                for (int i = 0; i < questionNumbers.length; i++) {
                    tempTextView = new TextView(getActivity());
                    tempTextView.setGravity(Gravity.CENTER);
                    tempTextView.setBackgroundResource(R.drawable.question_number_default);
                    tempTextView.setText(String.valueOf(i + 1));
                    tempTextView.setTextColor(getResources().getColor(R.color.dark));
                    tempTextView.setTextSize(textSize);
                    tempTextView.setTag(i);

                    tempLP = new LinearLayout.LayoutParams(questionItemSizeInPX, questionItemSizeInPX);
                    tempLP.setMargins((i == 0 ? 0 : Tools.fromDPToPX(5)), 0, 0, 0);

                    questionNumbersLayout.addView(tempTextView, tempLP);
                    questionNumbers[i] = tempTextView;
                }
                // TimerTask runs on the timer's own thread every 1000 ms starting immediately, so
                // updateTime must hop to the UI thread before touching views.
                timeTimer = new Timer();
                timeTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        updateTime();
                    }
                }, 0L, 1000L);

                updateComponents();
                updateTimeComponents();
                updateTopInfo();
                // Posting to the number strip with a 250 ms delay makes the comment link run after
                // this callback and the just-built views have been handed to layout.
                questionNumbersLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tryUseLinkToComment();
                    }
                }, 250);
            }
        });
    }

    /**
     * Only acts when the linked question is part of this ticket; getQuestionIndex returning -1
     * means it is not, and the link is ignored.
     */
    private void tryUseLinkToComment() {
        if (linkToComment == null) {
            return;
        }

        int index = ticketData.getQuestionIndex(linkToComment.getQuestionData());
        if (index == -1) {
            return;
        }
        showQuestion(index);
        showComments(linkToComment.getCommentObject());
    }

    protected void updateTopInfo() {
        topInfoTextView.setVisibility(View.GONE);
    }

    /**
     * Called from the timer thread; the counter moves only while playing, so pausing freezes the
     * clock without stopping the Timer.
     */
    protected void updateTime() {
        if (!isPlayed) {
            return;
        }
        time++;
        controller.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timeTextView.setText(Tools.fromSecondsToString(time, "mm:ss"));
            }
        });
    }

    /**
     * Resetting alpha and scale before animating lets each right answer replay the same burst: the
     * badge grows to eight times its size while fading to transparent.
     */
    private void startRightAnimation() {
        doneImageView.setAlpha(1);
        doneImageView.setScaleX(1);
        doneImageView.setScaleY(1);
        doneImageView.animate().scaleX(8).scaleY(8).alpha(0).start();
    }

    @Override
    protected void init() {
        super.init();
        isPlayed = true;
    }

    /**
     * Draws a question in review mode: options are coloured by correctness and the user's recorded
     * answer, none are clickable, and stateData switches to INFORMATION. Used for already answered
     * numbers and for the final question at finish.
     */
    private void showPrevQuestion(Integer index) {
        stateData.setCurrentQuestion(index);
        answerOptions.removeAllViews();
        // This local shadows the field; setQuestionData is what updates the field that the bottom,
        // favorites and rating components read.
        QuestionData questionData = getQuestionData(index);
        setQuestionData(questionData);
        updateTicketNumberTextView();
        questionTextView.setText(questionData.getContent());
        // Every number cell gets its state background here, before updateQuestionNumbersContainer
        // later reapplies backgrounds, text colours and click handlers.
        for (int i = 0; i < questionNumbers.length; i++) {
            questionNumbers[i]
                    .setBackgroundResource(stateData.getQuestionState(i));
        }
        int i = 0;
        for (String option : questionData.getAnswerOptions()) {
            TextView textView = new TextView(controller);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(Tools.fromDPToPX(34), 0, Tools.fromDPToPX(34), Tools.fromDPToPX(5));
            textView.setText(option);
            textView.setTextColor(controller.getResources().getColor(R.color.white));
            textView.setTextSize(textSize);
            textView.setGravity(Gravity.CENTER);
            int padding = Tools.fromDPToPX(10);
            textView.setPadding(padding, padding, padding, padding);

            // Right-answer colouring wins: if the right answer is 1 and the user picked 3, option
            // 1 is drawn right, option 3 error with white text, and the rest default with dark
            // text; had the user picked 1, only option 1 is highlighted.
            boolean isRightAnswer = questionData.getRightAnswer() == i;
            UserAnswerData userAnswerData = stateData.getUserAnswer(index);
            boolean isErrorAnswer = userAnswerData == null ? false : userAnswerData.isEquals(i);
            int background = isRightAnswer ? R.drawable.question_number_right
                    : (isErrorAnswer ? R.drawable.question_number_error : R.drawable.question_number_default);
            textView.setBackgroundResource(background);
            if (!isRightAnswer && !isErrorAnswer) {
                textView.setTextColor(controller.getResources().getColor(R.color.dark));
            }
            // Review options are not answerable; clearing the listener matters because the
            // INFORMATION state set next stops answerAnimationCanceled from attaching handlers.
            textView.setOnClickListener(null);
            answerOptions.addView(textView, layoutParams);
            i++;
        }
        stateData.setState(TestViewStateData.State.INFORMATION);

        Bitmap bitmap = getImage(questionData);
        if (bitmap == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bitmap);
            imageView.setTag(bitmap);
        }
        updateQuestionNumbersContainer();
        updateBottomComponents();
        updateFavoritesComponents();
        answerAnimationCanceled();
    }

    /**
     * Resolves the question's image name to a drawable resource id; an empty name, an id of zero
     * or less, or a failed decode all yield null, which makes callers hide the image view. A
     * decoded image is fitted to the screen width.
     */
    private Bitmap getImage(QuestionData questionData) {
        String imageStringLink = questionData.getImageContent();
        if (imageStringLink != null && !imageStringLink.isEmpty()) {
            int resID = Tools.getResId(controller, imageStringLink);
            if (resID <= 0) {
                return null;
            }
            Bitmap image = BitmapFactory.decodeResource(controller.getResources(), resID);
            if (image == null) {
                return null;
            }
            return Tools.fitToBoundsUseMinimumLength(image, MainActivity.SCREEN_WIDTH * 1);
        }
        return null;
    }

    /**
     * Also points the comments view at the new question id, so opening comments always shows the
     * ones for the question on screen.
     */
    private void setQuestionData(QuestionData questionData) {
        this.questionData = questionData;
        commentsView.setQuestionId(this.questionData.getId());
    }

    /**
     * Rebuilds the screen while stateData reports a further question, otherwise ends the test.
     */
    private void openCurrentQuestion() {
        if (stateData.hasNext()) {
            updateComponents();
        } else {
            testFinished();
        }
    }

    private QuestionData getQuestionData(int currentQuestion) {
        return ticketData.getQuestion(currentQuestion);
    }

    @Override
    public void onPause() {
        // Pausing the screen pauses the test clock before the fragment itself pauses.
        onPauseFired();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Cancels the timer so its thread stops once the views it updates are gone.
        clearTimer();
        super.onDestroyView();
    }

    /**
     * Only pauses when currently playing; calling changePlayState unconditionally would resume a
     * test the user had already paused.
     */
    protected void onPauseFired() {
        if (!isPlayed) {
            return;
        }

        changePlayState();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Loads like and dislike data for every question id in the ticket. Both outcomes are reported
     * to the caller as success, the failure case passing the error string as data, so a failed
     * rating load still opens the test; the rating block is then hidden per question.
     */
    protected void loadData(final OnCompletedListener listener) {
        questionRatingController.loadData(ticketData.getQuestionIds(), new OnCompletedListener() {
            @Override
            public void onSuccess(Object data) {
                listener.onSuccess(data);
            }

            @Override
            public void onFailed(String error) {
                listener.onSuccess(error);
            }
        });
    }

    /**
     * Chooses the renderer by stateData's mode: QUESTION builds fresh answerable options,
     * INFORMATION recolours the existing ones in place.
     */
    protected void updateComponents() {
        switch (stateData.getState()) {
            case QUESTION:
                updateQuestionComponents();
                break;
            case INFORMATION:
                updateInformationComponents();
                break;
        }

        if (isMakeAllRightAnswers) {
            // The 50 ms post lets the new question's views settle before the next automatic
            // answer; the chain stops because userMakeAnswer returns early once the test is
            // finished.
            new Handler(controller.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    makeRightAnswer();
                }
            }, 50);
        }
    }

    /**
     * Recolours the options already on screen rather than rebuilding them: the right answer gets
     * the right background, indices in choosedAnswers the error one, and all clicks are removed.
     */
    private void updateInformationComponents() {
        int rightAnswer = questionData.getRightAnswer();
        ViewGroup answerOptions = this.answerOptions;
        for (int i = 0; i < answerOptions.getChildCount(); i++) {
            View child = answerOptions.getChildAt(i);
            boolean thisRightAnswer = rightAnswer == i;
            child.setBackgroundResource(
                    thisRightAnswer ? R.drawable.question_number_right
                            : (choosedAnswers.contains(i) ? R.drawable.question_number_error : R.drawable.question_number_default));
            child.setOnClickListener(null);
        }
        updateFavoritesComponents();
        updateBottomComponents();
    }

    /**
     * Builds the options for the current question from scratch and resets choosedAnswers; returns
     * without change when stateData reports no next question.
     */
    private void updateQuestionComponents() {
        if (!stateData.hasNext()) {
            return;
        }

        choosedAnswers = new ArrayList<>();
        answerOptions.removeAllViews();
        QuestionData questionData = getQuestionData();
        setQuestionData(questionData);
        updateTicketNumberTextView();
        questionTextView.setText(questionData.getContent());
        for (String option : questionData.getAnswerOptions()) {
            TextView textView = new TextView(controller);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(Tools.fromDPToPX(34), 0, Tools.fromDPToPX(34), Tools.fromDPToPX(5));
            textView.setBackgroundResource(R.drawable.default_button_selector);
            textView.setText(option);
            textView.setTextColor(controller.getResources().getColor(R.color.dark));

            textView.setTextSize(textSize);
            // Options are tagged with their text, while the click handlers attached later identify
            // an option by its child position.
            textView.setTag(option);
            textView.setGravity(Gravity.CENTER);
            answerOptions.addView(textView, layoutParams);
        }
        Bitmap bitmap = getImage(questionData);
        if (bitmap == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bitmap);
            imageView.setTag(bitmap);
        }
        updateQuestionNumbersContainer();
        updateFavoritesComponents();
        updateBottomComponents();
        // Attaches the option click handlers and the screen-wide listeners, since the state here
        // is QUESTION.
        answerAnimationCanceled();
    }

    /**
     * The star icon shows filled when the current question id is in the favorites provider and
     * outlined otherwise.
     */
    protected void updateFavoritesComponents() {
        DataController dc = DataController.getInstance();
        boolean isContains = dc.isContains(DataProviderEnum.FAVORITES, questionData.getId());
        favoritesImageButton.setImageResource(isContains ? R.drawable.ic_star : R.drawable.ic_star_border);
    }

    /**
     * Unlocked numbers show their answer state and open the question on tap; locked numbers are
     * greyed and open the pro-account dialog instead. Afterwards the strip scrolls and the
     * selection marker slides to the current number.
     */
    private void updateQuestionNumbersContainer() {
        for (int i = 0; i < questionNumbers.length; i++) {
            if (stateData.isUnlockedQuestion(i)) {
                int state = stateData.getQuestionState(i);
                questionNumbers[i]
                        .setBackgroundResource(state);
                questionNumbers[i]
                        .setTextColor(controller.getResources().getColor(state == R.drawable.question_number_right || state == R.drawable.question_number_error ? R.color.white : R.color.dark));
                questionNumbers[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Integer index = (Integer) view.getTag();
                        // Answered questions open in review mode through showPrevQuestion;
                        // unanswered ones go through showQuestion to be answered.
                        if (stateData.isQuestionHaveAnswer(index)) {
                            showPrevQuestion(index);
                        } else {
                            showQuestion(index);
                        }
                    }
                });
            } else {
                questionNumbers[i].setBackgroundResource(R.drawable.question_number_disabled);
                questionNumbers[i].setTextColor(controller.getResources().getColor(R.color.dark_eight_alpha));
                questionNumbers[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new MessageController().showProAccountDialog(controller, R.layout.activate_pro_account_1_layout);
                    }
                });
            }
        }

        // Scroll the number strip so the current question moves towards the middle of the screen
        View currentView = questionNumbers[stateData.getCurrentQuestion()];
        // With a screen width of 1080 px and a 100 px cell whose left edge is at 900, offset is
        // 540 + 100 = 640 and scrollX is 1000 - 640 = 360, then 10dp more; a cell at 200 gives 300
        // - 640 < 0, so the strip scrolls back to 0.
        int offset = ((MainActivity.SCREEN_WIDTH / 2) + currentView.getWidth());
        int scrollX = (currentView.getLeft() + currentView.getWidth()) - offset;
        scrollX = scrollX > 0 ? Tools.fromDPToPX(10) + scrollX : 0;
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(questionNumbersScrollView, "scrollX", scrollX);
        objectAnimator.setDuration(250);
        objectAnimator.start();
        // The highlight rectangle slides to the current cell's left edge using the default
        // animation duration.
        selectionRect.animate().translationX(currentView.getLeft());
    }

    /**
     * Refreshes the link button, the expert comment button and the rating block for questionData,
     * then starts the link promo blink if it has not been dismissed.
     */
    protected void updateBottomComponents() {
        String pddSectionTargetSafety = questionData.getPddSectionTargetSafety();
        if (pddSectionTargetSafety == null) {
            // INVISIBLE rather than GONE keeps the button's space, so the bottom row does not
            // shift between questions with and without a section link.
            goToPddButton.setVisibility(View.INVISIBLE);
        } else {
            goToPddButton.setVisibility(View.VISIBLE);
            sectionTittleLabel.setText(questionData.getPddSectionShortTittle(controller.getResources()));
        }

        String expertComment = questionData.getExpertComment();
        showExpertCommentButton.setVisibility(expertComment != null && expertComment.length() > 0 ? View.VISIBLE : View.GONE);
        updateQuestionRateComponents();
        tryShowLinkToPddPromo();
    }

    /**
     * The link button keeps blinking until the user taps it once in a test; that tap stores the
     * flag read here, after which the blink never starts again.
     */
    private void tryShowLinkToPddPromo() {
        LocalPropertyController localPropertyController = new LocalPropertyController();
        boolean isPddPromoClicked = localPropertyController.getBoolean("IS_PDD_PROMO_CLICKED_IN_TEST_MODE");
        if (isPddPromoClicked) {
            return;
        }

        if (!goToPddButton.isAnimated()) {
            goToPddButton.startAnimation();
        }
    }

    /**
     * Looks the rating up by the current question id in the data loaded at start or updated after
     * a vote.
     */
    private void updateQuestionRateComponents() {
        updateQuestionRateComponents(questionRatingController.getEntityRateStatus(getQuestionData().getId()));
    }

    private void updateQuestionRateComponents(EntityRateStatusWebData entityRateStatusWebData) {
        if (entityRateStatusWebData == null) {
            // No rating data for the question, for instance after the initial rating load failed,
            // hides the whole rating block.
            rateQuestionTotalContainer.setVisibility(View.GONE);
        } else {
            likeQuestionCountTextView.setText("" + entityRateStatusWebData.getLikes());
            dislikeQuestionCountTextView.setText("" + entityRateStatusWebData.getDislikes());
            // The server's integer is used as an index into RateStatusEnum's declaration order, so
            // it must lie within the enum's range.
            questionRateStatus = RateStatusEnum.values()[entityRateStatusWebData.getRateStatus()];
            // The chosen side is drawn at full opacity and the other at 0.4; NEUTRAL dims both.
            switch (questionRateStatus) {
                case NEUTRAL:
                    likeQuestionCountTextView.setAlpha(0.4f);
                    dislikeQuestionCountTextView.setAlpha(0.4f);
                    likeQuestionButton.setAlpha(0.4f);
                    dislikeQuestionButton.setAlpha(0.4f);
                    break;
                case LIKE:
                    likeQuestionCountTextView.setAlpha(1);
                    dislikeQuestionCountTextView.setAlpha(0.4f);
                    likeQuestionButton.setAlpha(1);
                    dislikeQuestionButton.setAlpha(0.4f);
                    break;
                case DISLIKE:
                    likeQuestionCountTextView.setAlpha(0.4f);
                    dislikeQuestionCountTextView.setAlpha(1);
                    likeQuestionButton.setAlpha(0.4f);
                    dislikeQuestionButton.setAlpha(1);
                    break;
            }
        }
    }

    /**
     * Sends the new rating for the shown question with the user's id and device id. An empty body,
     * an error in the body or a network failure each show the check-connection toast; on success
     * the result is stamped with the question id and the new status, merged into the rating
     * controller and redrawn.
     */
    private void sendNewRateStatusToServer(final RateStatusEnum newRateStatus) {
        controller.setLoaderVisibility(true);
        User user = DataControllerHelper.getUser();
        WebManager.getInstance().rateQuestion(user.getId(), user.getDeviceId(),
                newRateStatus, questionData.getId()).enqueue(new Callback<RateQuestionResponseWebData>() {
            @Override
            public void onResponse(Call<RateQuestionResponseWebData> call, Response<RateQuestionResponseWebData> response) {
                controller.setLoaderVisibility(false);
                RateQuestionResponseWebData responseWebData = response.body();
                if (responseWebData == null) {
                    Toast.makeText(controller, R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
                } else {
                    if (responseWebData.getError() == null) {
                        EntityRateStatusWebData entityRateStatusWebData = responseWebData.getResult();
                        // The id and status are set from local values, so the stored entry matches
                        // what the user chose regardless of what the result carries for them.
                        entityRateStatusWebData.setId(getQuestionData().getId());
                        entityRateStatusWebData.setRateStatus(newRateStatus.ordinal());
                        entityRateStatusWebData = questionRatingController.updateEntity(entityRateStatusWebData);
                        updateQuestionRateComponents(entityRateStatusWebData);
                    } else {
                        Toast.makeText(controller, R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<RateQuestionResponseWebData> call, Throwable t) {
                controller.setLoaderVisibility(false);
                Toast.makeText(controller, R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
                t.printStackTrace();
            }
        });
    }


    /**
     * Example: id "A12" with section id "S3" shows as "a12 s3".
     */
    protected void updateTicketNumberTextView() {
        ticketNumberTextView.setText((questionData.getId() + " " + questionData.getSectionId()).toLowerCase());
    }

    /**
     * In QUESTION mode each option toggles its index in choosedAnswers and then tries to submit;
     * in INFORMATION mode options stay inert. Either way the content scrolls to the top and the
     * screen listeners are attached again.
     */
    private void answerAnimationCanceled() {
        if (stateData.getState() != TestViewStateData.State.INFORMATION) {
            ViewGroup answerOptions = this.answerOptions;
            for (int i = 0; i < answerOptions.getChildCount(); i++) {
                View child = answerOptions.getChildAt(i);
                // The index is boxed on purpose: choosedAnswers.remove(index) with an Integer
                // removes that value, whereas an int would remove by position.
                final Integer index = i;
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (choosedAnswers.contains(index)) {
                            choosedAnswers.remove(index);
                        } else {
                            // Picking beyond the allowed count drops the most recent pick: with an
                            // answer length of 1 and [2] chosen, tapping option 0 trims to an
                            // empty list and then holds [0], which userMakeAnswer submits
                            // immediately.
                            if (choosedAnswers.size() == questionData.getAnswerLength()) {
                                choosedAnswers = choosedAnswers.subList(0, questionData.getAnswerLength() - 1);
                            }
                            choosedAnswers.add(index);
                        }
                        updateAnswerComponent(choosedAnswers);
                        // Called after every tap; it only records an answer when the pick count
                        // equals the answer length, otherwise it shows a hint toast.
                        userMakeAnswer();
                    }
                });
            }
        }
        educationViewScrollView.fullScroll(ScrollView.FOCUS_UP);
        // setOnClickListener replaces any previous listener, so attaching them again on every
        // question does not stack handlers.
        addListeners();
    }

    private void addListeners() {
        goToPddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built from the current questionData at tap time, so it always targets the
                // question on screen.
                LinkToPdd linkToPdd = new LinkToPdd(questionData.getPddSectionTarget(), questionData.getPddSectionType(), questionData.getPddSectionTerm());
                controller.runPddApp(linkToPdd);
                // Only the first tap while the button is blinking stores the flag and stops the
                // animation.
                if (goToPddButton.isAnimated()) {
                    new LocalPropertyController().setProperty("IS_PDD_PROMO_CLICKED_IN_TEST_MODE", true);
                    goToPddButton.stopAnimation();
                }
            }
        });
        playStopImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePlayState();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePlayState();
            }
        });
        restartImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restartButtonClicked();
            }
        });
        favoritesImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles membership: a question already in favorites is sent with false,
                // otherwise with true. The loader is hidden on both outcomes.
                controller.setLoaderVisibility(true);
                DataController dataController = DataController.getInstance();
                boolean isContains = dataController.isContains(DataProviderEnum.FAVORITES, questionData.getId());
                List<FavoritesDataChanges> favoritesDataChanges = new ArrayList<>();
                favoritesDataChanges.add(new FavoritesDataChanges(questionData.getId(), !isContains));
                dataController.updateDataSynchronized(DataProviderEnum.FAVORITES, favoritesDataChanges, new OnCompletedListener() {
                    @Override
                    public void onSuccess(Object data) {
                        updateFavoritesComponents();
                        controller.setLoaderVisibility(false);
                    }

                    @Override
                    public void onFailed(String error) {
                        controller.setLoaderVisibility(false);
                        // On failure the star is refreshed only when checkSessionValid accepts the
                        // error.
                        if (new SessionController().checkSessionValid(error)){
                            updateFavoritesComponents();
                        }
                    }
                });
            }
        });
        showCommentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showComments(null);
            }
        });
        // Comments take over the screen by hiding the center and bottom containers; closing them
        // restores both.
        commentsView.setOnCloseListener(new CommentsView.OnCloseListener() {
            @Override
            public void onClosed() {
                centerContainer.setVisibility(View.VISIBLE);
                bottomContainer.setVisibility(View.VISIBLE);
            }
        });

        rightAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeRightAnswer();
            }
        });
        errorAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeErrorAnswer();
            }
        });
        allRightAnswersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the flag first so that the updateComponents run after this answer schedules
                // the next automatic right answer.
                isMakeAllRightAnswers = true;
                makeRightAnswer();
            }
        });
        showExpertCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The comment text is wrapped in small tags before it reaches the expert comment
                // dialog.
                String expertComment = "<small>" + questionData.getExpertComment() + "</small>";
                new MessageController().showExpertCommentDialog(controller, expertComment);
            }
        });
        likeQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                likeQuestionButtonClicked();
            }
        });
        likeQuestionCountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                likeQuestionButtonClicked();
            }
        });
        dislikeQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dislikeQuestionButtonClicked();
            }
        });
        dislikeQuestionCountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dislikeQuestionButtonClicked();
            }
        });
    }

    /**
     * Pressing dislike on a disliked question sends NEUTRAL, otherwise DISLIKE; users who are not
     * authorized get the login message and nothing is sent.
     */
    private void dislikeQuestionButtonClicked() {
        if (DataControllerHelper.getUser().isAuthorized()) {
            sendNewRateStatusToServer(questionRateStatus == RateStatusEnum.DISLIKE ? RateStatusEnum.NEUTRAL : RateStatusEnum.DISLIKE);
        } else {
            new MessageController().showNeedLoginMessage(controller);
        }
    }

    /**
     * Mirror of the dislike handler: LIKE becomes NEUTRAL, any other status becomes LIKE.
     */
    private void likeQuestionButtonClicked() {
        if (DataControllerHelper.getUser().isAuthorized()) {
            sendNewRateStatusToServer(questionRateStatus == RateStatusEnum.LIKE ? RateStatusEnum.NEUTRAL : RateStatusEnum.LIKE);
        } else {
            new MessageController().showNeedLoginMessage(controller);
        }
    }

    /**
     * Replaces any picks with the question's designated error answer index and submits, so it only
     * records an answer when the answer length is 1.
     */
    private void makeErrorAnswer() {
        choosedAnswers.clear();
        choosedAnswers.add(questionData.getErrorAnswer());
        userMakeAnswer();
    }

    /**
     * Replaces any picks with the right answer index and submits; like makeErrorAnswer, it records
     * an answer only when the answer length is 1.
     */
    private void makeRightAnswer() {
        choosedAnswers.clear();
        choosedAnswers.add(questionData.getRightAnswer());
        userMakeAnswer();
    }

    /**
     * A null comment opens the comment list for the question without jumping to a particular
     * comment.
     */
    private void showComments(CommentObject commentObject) {
        centerContainer.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
        commentsView.show(commentObject);

    }

    /**
     * After the test has finished, restart needs no confirmation; before that, a dialog asks
     * first.
     */
    protected void restartButtonClicked() {
        if (isFinished) {
            restart();
        } else {
            showOnRestartMessage();
        }
    }

    /**
     * Syncs statistics and then sets the current view state again, whether or not the sync
     * reported an error.
     */
    protected void restart() {
        syncDataWithServer(new OnFinishListener() {
            @Override
            public void onFinish(Object data, String error) {
                controller.setState(controller.getCurrentViewState());
            }
        });
    }

    /**
     * Flips the clock and refreshes the play or pause icon and the pause overlay.
     */
    private void changePlayState() {
        isPlayed = !isPlayed;
        updateTimeComponents();
    }

    /**
     * The button shows a pause icon while playing and a play icon while paused; the overlay
     * covering the question is visible only while paused.
     */
    private void updateTimeComponents() {
        playStopImageButton.setImageDrawable(
                controller.getResources().
                        getDrawable( isPlayed ? R.drawable.ic_pause : R.drawable.ic_play));
        pauseContainer.setVisibility( isPlayed ? View.GONE : View.VISIBLE);
    }

    /**
     * Selected options switch to the current-selection background and slide right by 21dp over 250
     * ms; deselected ones slide back to 0.
     */
    private void updateAnswerComponent(List<Integer> choosedAnswers) {
        ViewGroup answerOptions = this.answerOptions;
        for (int i = 0; i < answerOptions.getChildCount(); i++) {
            View child = answerOptions.getChildAt(i);
            boolean contains = choosedAnswers.contains(i);
            child.setBackgroundResource(contains ? R.drawable.current_button_selector : R.drawable.default_button_selector);
            child.animate().translationX(Tools.fromDPToPX(contains ? 21 : 0)).setDuration(250).start();
        }
    }

    /**
     * Ignores input after finish. With a complete pick list it records the answer against the
     * question number, plays feedback and advances.
     */
    protected void userMakeAnswer() {
        if (isFinished) {
            return;
        }
        // A partial selection on a multi-answer question only shows the mark hint; the picks stay
        // in place for further taps.
        if (choosedAnswers.size() != questionData.getAnswerLength()) {
            Toast.makeText(controller, R.string.makemark, Toast.LENGTH_LONG).show();
            return;
        }
        UserAnswerData answerData = new UserAnswerData(choosedAnswers, questionData);
        stateData.userMakeAnswer(answerData, questionData.getQuestionNumber());
        if (answerData.isCorrect()) {
            startRightAnimation();
        } else {
            userMakeWrongAnswer();
        }
        // Checked again because userMakeWrongAnswer is an overridable hook; if an override
        // finishes the test, next() is skipped.
        if (!isFinished) {
            next();
        }
    }

    /**
     * No-op here; the hook for reacting to a wrong answer.
     */
    protected void userMakeWrongAnswer() {}

    /**
     * stateData decides the next index; -1 ends the test, anything else opens that question.
     */
    protected void next() {
        int index = findNextIndex();
        if (index == -1) {
            testFinished();
        } else {
            showQuestion(index);
        }
    }

    /**
     * Returns early when the index is already shown in QUESTION mode, so tapping the current
     * number does not rebuild the options and wipe choosedAnswers.
     */
    private void showQuestion(int index) {
        if (stateData.getCurrentQuestion() == index && stateData.getState() == TestViewStateData.State.QUESTION) {
            return;
        }
        stateData.setCurrentQuestion(index);
        stateData.setState(TestViewStateData.State.QUESTION);
        updateComponents();
    }

    private int findNextIndex() {
        return stateData.findNextIndex();
    }

    /**
     * Order matters: isFinished is set first so userMakeAnswer stops advancing, the final question
     * is redrawn in review mode, and the timer stops before the sync. The promo and the result
     * view are shown only if the activity is in the foreground when the sync completes.
     */
    protected void testFinished() {
        isFinished = true;
        showPrevQuestion(stateData.getCurrentQuestion());
        clearTimer();
        playStopImageButton.setVisibility(View.GONE);
        syncDataWithServer(new OnFinishListener() {
            @Override
            public void onFinish(Object data, String error) {
                isSyncedAfterFinish = true;
                if (controller.isForeground()) {
                    tryShowTelegramPromo(new OnFinishListener() {
                        @Override
                        public void onFinish(Object data, String error) {
                            showResultView();
                            controller.checkSession();
                        }
                    });
                }
            }
        });
    }

    /**
     * With a run count of 16 the data is refreshed from the server behind the loader; with 17 the
     * listener is called at once with null.
     */
    private void tryUpdateDataFromServerSide(final OnCompletedListener listener) {
        // Data is refreshed from the server on every 8th test run
        LocalPropertyController localPropertyController = new LocalPropertyController();
        int localRunCount = localPropertyController.getTestRunCount();
        boolean needRefresh = (localRunCount % 8) == 0;
        if (needRefresh) {
            controller.setLoaderVisibility(true);
            DataController.getInstance().updateDataFromServerSide(listener);
        } else {
            listener.onSuccess(null);
        }
    }

    /**
     * Skipped, with the listener called at once, when the promo was already shown or the run count
     * is 5 or less. Otherwise the listener fires when the promo reports finishing.
     */
    private void tryShowTelegramPromo(final OnFinishListener finishListener) {
        LocalPropertyController localPropertyController = new LocalPropertyController();
        boolean isTelegramPromoPlayed = localPropertyController.isTelegramPromoShowed()
                || localPropertyController.getTestRunCount() <= 5;
        if (isTelegramPromoPlayed) {
            finishListener.onFinish(null, null);
            return;
        }

        new MessageController().showTelegramPromo(controller, new OnFinishListener() {
            @Override
            public void onFinish(Object data, String error) {
                finishListener.onFinish(data, error);
            }
        });
        // The flag is stored right after the promo is requested, so it is shown once even if the
        // user leaves before it finishes.
        localPropertyController.setProperty("IS_TELEGRAM_PROMO_SHOWED", true);
    }

    /**
     * Runs the optional data refresh first and the statistics upload second; the caller's listener
     * fires only after both.
     */
    private void syncDataWithServer(final OnFinishListener totalFinishListener) {
        tryUpdateDataFromServerSide(new OnCompletedListener() {
            @Override
            public void onSuccess(Object data) {
                doStatistics(totalFinishListener);
            }
        });
    }

    /**
     * If the delta was already sent or holds no changes, the loader is hidden and the listener
     * fires at once. Otherwise back navigation is blocked and the loader shown until the upload
     * result has been handled.
     */
    private void doStatistics(final OnFinishListener totalFinishListener) {
        if (isStatisticsSendedToServer) {
            controller.setLoaderVisibility(false);
            totalFinishListener.onFinish(null, null);
            return;
        }
        createDeltaStatistics();
        if (deltaStatistics.isHasChanges()) {
            controller.setBackAllowed(false);
            controller.setLoaderVisibility(true);
            // Read before the upload so subclasses can compare the rating before and after this
            // test.
            final int ratingBeforeTest = new UserStatisticsController().getRating();
            final OnFinishListener finishListener = new OnFinishListener() {
                @Override
                public void onFinish(Object data, String error) {
                    controller.setBackAllowed(true);
                    controller.setLoaderVisibility(false);
                    totalFinishListener.onFinish(null, null);
                }
            };
            // Set before the request goes out, so a second sync during or after the upload does
            // not send the delta again.
            isStatisticsSendedToServer = true;
            DataController.getInstance().updateDataSynchronized(
                    DataProviderEnum.USER_STATISTICS,
                    deltaStatistics, isNeedShowDeltaRatingPosition(), new OnCompletedListener() {
                @Override
                public void onSuccess(Object data) {
                    ResponseUserStatisticsWebData responseUserStatisticsWebData = (ResponseUserStatisticsWebData) data;
                    String deltaRatingPosition = responseUserStatisticsWebData.getRatingBeforeAndAfter();
                    useDeltaStatistics(ratingBeforeTest, deltaRatingPosition, finishListener);
                }

                @Override
                public void onFailed(String error) {
                    // On failure the chain continues only if checkSessionValid accepts the error,
                    // and then without a before-and-after rating string.
                    if (new SessionController().checkSessionValid(error)) {
                        useDeltaStatistics(ratingBeforeTest, null, finishListener);
                    }
                }
            });
        } else {
            controller.setLoaderVisibility(false);
            totalFinishListener.onFinish(null, null);
        }
    }

    /**
     * Passed to the statistics upload; false here, so subclasses decide whether a rating position
     * change is requested.
     */
    protected boolean isNeedShowDeltaRatingPosition() {
        return false;
    }

    /**
     * Does nothing when no question was answered, which leaves the delta without changes and skips
     * the upload. Otherwise the done and error id lists and the elapsed seconds go into the delta.
     */
    protected void createDeltaStatistics() {
        if (stateData.getAmountAnswers() == 0) {
            return;
        }
        QuestionsStatistics questionsStatistics = usController.getQuestionsStatistics();
        // Index 0 holds the ids of done questions and index 1 the ids of questions answered
        // wrongly.
        List<Integer>[] doneAndErrorQuestionIdLists = stateData.getDoneAndErrorQuestionIdLists();
        questionsStatistics.setDoneQuestionIdList(doneAndErrorQuestionIdLists[0]);
        questionsStatistics.setErrorQuestionIdList(doneAndErrorQuestionIdLists[1]);
        usController.getTestingTimeStatistics().setTotalTestingTimeInSeconds(time);
    }

    /**
     * Default just completes the chain; subclasses can use the rating before the test and the
     * server's before-and-after string first.
     */
    protected void useDeltaStatistics(int ratingBeforeTest, String ratingBeforeAndAfter, OnFinishListener finishListener) {
        finishListener.onFinish(null, null);
    }

    private void clearTimer() {
        // Timer.cancel may be called repeatedly, so the finish path and onDestroyView can both
        // call this.
        if (timeTimer != null) {
            timeTimer.cancel();
        }
    }

    /**
     * Base version only records the flag; subclasses show the actual result screen.
     */
    protected void showResultView() {
        isResultViewShowed = true;
    }

    /**
     * Reads the question at stateData's current index from the ticket, which can differ from the
     * questionData field until setQuestionData runs.
     */
    public QuestionData getQuestionData() {
        return ticketData.getQuestion(stateData.getCurrentQuestion());
    }


    /**
     * A finished test leaves directly; an unfinished one asks for confirmation first.
     */
    public void onBackPressed() {
        if (isFinished) {
            doBackState();
        } else {
            showOnBackMessage();
        }
    }

    protected void doBackState() {
        controller.setState(getBackState());
    }

    /**
     * Confirming the dialog uploads the statistics gathered so far before moving to the back
     * state.
     */
    protected void showOnBackMessage() {
        new MessageController().showTemplateDialog(R.layout.back_state_dialog_v2_layout, true,
                new OnFinishListener() {
                    @Override
                    public void onFinish(Object data, String error) {
                        syncDataWithServer(new OnFinishListener() {
                            @Override
                            public void onFinish(Object data, String error) {
                                doBackState();
                            }
                        });
                    }
                });
    }

    /**
     * The clock stops counting while the dialog is open and resumes on dismissal; the icon and
     * pause overlay are not updated. Confirming triggers restart.
     */
    protected void showOnRestartMessage() {
        isPlayed = false;
        Dialog dialog = new MessageController().showTemplateDialog(R.layout.restart_dialog_layout, true, new OnFinishListener() {
            @Override
            public void onFinish(Object data, String error) {
                restart();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                isPlayed = true;
            }
        });
        dialog.show();
    }

    /**
     * The view state the back path goes to; SECTIONS unless a subclass overrides it.
     */
    protected ViewStateController.ViewStateEnum getBackState() {
        return ViewStateController.ViewStateEnum.SECTIONS;
    }

    /**
     * Gaining pro status leaves the test for the EDUCATION state; losing it changes nothing here.
     */
    @Override
    protected void onProStatusChanged(boolean isPro) {
        if (isPro) {
            controller.setState(ViewStateController.ViewStateEnum.EDUCATION);
        }
    }


    /**
     * The pass verdict comes from stateData.
     */
    protected boolean isPassed() {
        return stateData.isPassed();
    }

    /**
     * String resource for the back confirmation text; subclasses can override it.
     */
    protected int getTextToOnBackMessage() {
        return R.string.test_back_alert_in_ticket;
    }
}
