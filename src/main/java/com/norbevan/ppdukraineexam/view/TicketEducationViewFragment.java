/*
 * Runs a timed quiz over one ticket's questions as a base Android fragment: onActivityCreated asks
 * the subclass's createTicketData to fill ticketData and stateData, builds a row of numbered
 * chips, starts a one-second Timer and renders the current question. Rendering follows the state
 * held in stateData: QUESTION builds tappable answer options, INFORMATION shows an answered
 * question with right and wrong colouring. Taps collect chosen indexes in choosedAnswers; once
 * their count matches the question's answer length, userMakeAnswer stores the answer, posts a
 * statistics update and moves to the next index or finishes the test. The timer thread and the UI
 * thread share time and isPlayed, and a finished test blocks further answers and changes what back
 * and restart do.
 */
package com.norbevan.ppdukraineexam.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.controller.DataController;
import com.norbevan.ppdukraineexam.controller.LocalPropertyController;
import com.norbevan.ppdukraineexam.controller.MessageController;
import com.norbevan.ppdukraineexam.controller.UserStatisticsController;
import com.norbevan.ppdukraineexam.controller.ViewStateController;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.ExamingViewStateData;
import com.norbevan.ppdukraineexam.model.FavoritesDataChanges;
import com.norbevan.ppdukraineexam.model.LinkToPdd;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.model.TicketData;
import com.norbevan.ppdukraineexam.model.UserAnswerData;
import com.norbevan.ppdukraineexam.model.question.QuestionData;
import com.norbevan.ppdukraineexam.model.statistics.QuestionsStatistics;
import com.norbevan.ppdukraineexam.model.statistics.UserStatistics;
import com.norbevan.ppdukraineexam.view.base.ProStatusObserverFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses supply the ticket and its state through createTicketData and may override the
 * protected hooks (userMakeWrongAnswer, showResultView, updateTopInfo, getBackState, onPauseFired)
 * to change what happens around an answer, on pause or at the end.
 */
public abstract class TicketEducationViewFragment
        extends ProStatusObserverFragment {
    private View centerContainer;
    private View bottomContainer;

    protected TextView ticketNumberTextView;
    private ImageView imageView;
    private TextView questionTextView;
    private LinearLayout answerOptions;
    private View doneImageView;

    private LinearLayout questionNumbersLayout;
    private HorizontalScrollView questionNumersScrollView;
    private LinearLayout informationPanel;
    private TextView rightAnswerTextView;
    private TextView helpTextView;
    private Button nextButton;
    private Button continueButton;
    private Button explainButton;
    private ScrollView educationViewScrollView;

    protected ImageButton playStopImageButton;
    protected ImageButton restartImageButton;
    private ImageButton favoritesImageButton;
    protected TextView timeTextView;
    protected TextView timeLabel;
    protected TextView showCommentsButton;

    /**
     * One numbered chip per question in the ticket, in ticket order; each chip's tag holds its
     * index as an Integer, which the chip's click listener reads back to know which question to
     * open.
     */
    private TextView[] questionNumbers;

    private ViewGroup pauseContainer;
    private Button playButton;
    private View selectionRect;

    private Animation animationFadeIn;
    private Animation animationFadeOut;

    private long delay = 250;

    /**
     * Used with TextView.setTextSize(float), so the value is taken in scaled pixels for both the
     * question chips and the answer options.
     */
    private int textSize = 14;

    protected View pddSectionButton;
    protected TextView topInfoTextView;
    private TextView sectionTittleLabel;

    /**
     * Must be set by createTicketData before anything else runs; it owns the current question
     * index, the QUESTION or INFORMATION state, the stored user answers and which questions are
     * unlocked.
     */
    protected ExamingViewStateData stateData;
    protected TicketData ticketData;
    protected QuestionData questionData;

    /**
     * Elapsed seconds. The Timer thread increments it and posts the text to the UI thread, so it
     * only grows while isPlayed is true.
     */
    protected int time;
    /**
     * Read on the Timer thread each second; false stops counting and, through
     * updateTimeComponents, shows pauseContainer over the quiz.
     */
    protected boolean isPlayed = true;
    /**
     * Set only by testFinished; once true, userMakeAnswer ignores answers and back or restart
     * leave the test without a confirmation dialog.
     */
    protected boolean isFinished;
    /**
     * Indexes of the answer options the user has tapped for the current question, in tap order.
     * updateQuestionComponents replaces it with a new empty list each time a question is shown.
     */
    private List<Integer> choosedAnswers;

    protected boolean isResultViewShowed;
    protected DataController favoritesManager;

    /**
     * Cancelled in testFinished and onDestroyView, so the one-second task stops once the test ends
     * or the view is torn down.
     */
    private Timer timeTimer;
    private CommentsView commentsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.examing_view, null);
        questionNumbersLayout = (LinearLayout) view.findViewById(R.id.examinViewQuestionNumbers);
        ticketNumberTextView = (TextView) view.findViewById(R.id.examingViewTicketNumberTextView);
        imageView = (ImageView) view.findViewById(R.id.examingViewImageView);
        questionTextView = (TextView) view.findViewById(R.id.examingViewQuestionTextView);
        answerOptions = (LinearLayout) view.findViewById(R.id.examingViewAnswerOptions);
        questionNumersScrollView = (HorizontalScrollView) view.findViewById(R.id.examingViewQuestionNumersScrollView);
        informationPanel = (LinearLayout) view.findViewById(R.id.examingViewInformationPanel);
        rightAnswerTextView = (TextView) view.findViewById(R.id.examingViewRightAnswerTextView);
        helpTextView = (TextView) view.findViewById(R.id.examingViewHelpTextView);
        continueButton = (Button) view.findViewById(R.id.examingViewNextButton);
        nextButton = (Button) view.findViewById(R.id.nextButton);
        explainButton = (Button) view.findViewById(R.id.explainButton);
        educationViewScrollView = (ScrollView) view.findViewById(R.id.educationViewScrollView);
        doneImageView = view.findViewById(R.id.doneImageView);
        // Kept invisible until startRightAnimation sets it to full opacity for a correct answer.
        doneImageView.setAlpha(0);

        playStopImageButton = (ImageButton) view.findViewById(R.id.playStopImageButton);
        restartImageButton = (ImageButton) view.findViewById(R.id.restartImageButton);
        favoritesImageButton = (ImageButton) view.findViewById(R.id.favoritesImageButton);
        timeLabel = (TextView) view.findViewById(R.id.timeLabel);
        timeTextView = (TextView) view.findViewById(R.id.timeTextView);
        pauseContainer = (ViewGroup) view.findViewById(R.id.pauseContainer);
        playButton = (Button) view.findViewById(R.id.playButton);
        pddSectionButton = view.findViewById(R.id.goToPddButton);
        topInfoTextView = (TextView) view.findViewById(R.id.topInfoTextView);
        selectionRect = view.findViewById(R.id.selectionRect);
        showCommentsButton = (TextView) view.findViewById(R.id.showCommentsButton);

        centerContainer = view.findViewById(R.id.centerContainer);
        bottomContainer = view.findViewById(R.id.bottomContainer);
        commentsView = (CommentsView) view.findViewById(R.id.commentsView);

        sectionTittleLabel = (TextView) view.findViewById(R.id.sectionTittleLabel);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs first because the chip count below comes from ticketData.getSize() and
        // updateComponents reads stateData; both would be null without it.
        createTicketData(savedInstanceState);

        new LocalPropertyController().increaseTestRunCount();

        favoritesManager = DataController.getInstance();
        questionNumbers = new TextView[ticketData.getSize()];

        // Chips are square, 34dp a side, converted to pixels once for the whole loop.
        int length = Tools.fromDPToPX(34);
        TextView questionNumber;
        for (int i = 0; i < this.questionNumbers.length; i++) {
            questionNumber = new TextView(getActivity());
            questionNumber.setGravity(Gravity.CENTER);
            questionNumber.setBackgroundResource(R.drawable.question_number_default);
            questionNumber.setText(String.valueOf(i + 1));
            questionNumber.setTextColor(getResources().getColor(R.color.dark));
            questionNumber.setTextSize(textSize);
            questionNumber.setTag(i);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(length,
                    length);
            int margin = Tools.fromDPToPX(5);
            // Only the first chip has no left margin, so chips sit 5dp apart without a leading
            // gap.
            layoutParams.setMargins(i == 0 ? 0 : margin, 0, 0, 0);
            questionNumbersLayout.addView(questionNumber, layoutParams);
            this.questionNumbers[i] = questionNumber;
        }

        timeTimer = new Timer();
        // Delay 0 and period 1000 ms: the first tick runs at once, so time becomes 1 right after
        // start if the quiz is playing.
        timeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateTime();
            }
        }, 0, 1000);

        // Renders the question for whatever state stateData starts in, then syncs the play button
        // icon and pause overlay with isPlayed.
        updateComponents();

        updateTimeComponents();
        updateTopInfo();
    }

    /**
     * Hidden by default; subclasses override this to show their own top text.
     */
    protected void updateTopInfo() {
        topInfoTextView.setVisibility(View.GONE);
    }

    /**
     * Called on the Timer's background thread, so only the counter changes here and the TextView
     * update is posted to the UI thread. With time at 75 the label reads 01:15.
     */
    protected void updateTime() {
        if (isPlayed) {
            ++time;
            controller.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timeTextView.setText(Tools.fromSecondsToString(time, "mm:ss"));
                }
            });
        }
    }

    /**
     * Alpha and scale are reset before each run so every correct answer replays the same
     * grow-and-fade, from 1x and fully opaque to 8x and fully transparent.
     */
    private void startRightAnimation() {
        doneImageView.setAlpha(1f);
        doneImageView.setScaleX(1.0f);
        doneImageView.setScaleY(1.0f);
        doneImageView.animate().scaleX(8.0f).scaleY(8.0f).alpha(0.0f).start();
    }

    @Override
    protected void init() {
        super.init();
        isPlayed = true;
        if (!controller.isAppInstalled(MainActivity.PDD_APP)) {
            new MessageController().showInstallPddDialog(controller);
        }
    }

    /**
     * Shows an already answered question in review form: stateData moves to INFORMATION, the
     * answer options are rebuilt without click handling and coloured from the stored user answer,
     * and the explain button appears only if the question has help.
     */
    private void showPrevQuestion(Integer questionIndex) {
        stateData.setCurrentQuestion(questionIndex);
        nextButton.setVisibility(View.GONE);
        explainButton.setVisibility(View.GONE);
        answerOptions.removeAllViews();

        QuestionData questionData = getQuestionData(questionIndex);
        setQuestionData(questionData);
        updateTicketNumberTextView();

        questionTextView.setText(this.questionData.getContent());

        UserAnswerData userAnswerData;
        boolean isright;
        boolean wrong;
        for (int i = 0; i < this.questionNumbers.length; ++i) {
            this.questionNumbers[i].setBackgroundResource(stateData.getQuestionState(i));
        }

        int i = 0;
        for (String answer : this.questionData.getAnswerOptions()) {
            TextView infoField = new TextView(controller);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(Tools.fromDPToPX(34), 0, Tools.fromDPToPX(34), Tools.fromDPToPX(5));
            infoField.setText(answer);
            infoField.setTextColor(controller.getResources().getColor(R.color.white));
            infoField.setTextSize(textSize);
            infoField.setGravity(Gravity.CENTER);

            int padding = Tools.fromDPToPX(10);
            infoField.setPadding(padding, padding, padding, padding);
            // The right answer is tested first, so an option the user picked that is also the
            // right one gets the right drawable rather than the error one.
            isright = this.questionData.getRightAnswer() == i;
            userAnswerData = stateData.getUserAnswer(questionIndex);
            // With no stored answer for this index, no option is marked as the user's pick, and
            // only the right answer is coloured.
            wrong = userAnswerData == null ? false : userAnswerData.isEquals(i);
            infoField.setBackgroundResource(isright ? R.drawable.question_number_right : wrong ? R.drawable.question_number_error : R.drawable.question_number_default);

            // Options drawn with the default background keep dark text; right and error
            // backgrounds use white text.
            if (!isright && !wrong) {
                infoField.setTextColor(controller.getResources().getColor(R.color.dark));
            }

            // Review options stay inert; answerAnimationCanceled also skips attaching listeners
            // because the state is INFORMATION by the time it runs.
            infoField.setOnClickListener(null);
            this.answerOptions.addView(infoField, params);

            ++i;
        }

        // Set before answerAnimationCanceled runs at the end, so the next button acts as continue
        // and moves back to QUESTION.
        stateData.setState(ExamingViewStateData.State.INFORMATION);
        nextButton.setText(R.string.continue_education);

        explainButton.setVisibility(this.questionData.isHasHelp() ? View.VISIBLE : View.GONE);
        explainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExplainDialog();
            }
        });

        if (getImage(this.questionData) == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            Bitmap bitmap = getImage(this.questionData);
            imageView.setImageBitmap(bitmap);
            imageView.setTag(bitmap);
        }
        updateQuestionNumbersContainer();
        updatePddSectionAndCommentsButtons();
        updateFavoritesComponents();
        answerAnimationCanceled();
    }

    /**
     * Returns null when the question has no image name or no drawable can be decoded for it;
     * otherwise the bitmap is scaled by Tools.fitToBoundsUseMinimumLength against the screen
     * width. Each call decodes the resource anew.
     */
    private Bitmap getImage(QuestionData questionData) {
        String imageContent = questionData.getImageContent();
        if (imageContent == null || imageContent.isEmpty()) {
            return null;
        }
        // Tools.getResId gives 0 when no drawable has that name.
        int resId = Tools.getResId(controller, imageContent);
        // A zero or negative id skips decoding, and a null decode result also yields null, so
        // callers only need the one null check.
        Bitmap image = resId <= 0 ? null : BitmapFactory.decodeResource(controller.getResources(), resId);
        return image == null ? null : Tools.fitToBoundsUseMinimumLength(image, MainActivity.SCREEN_WIDTH * 1);
    }

    /**
     * Keeps the comments panel pointed at the question being shown; every path that changes
     * questionData goes through here.
     */
    private void setQuestionData(QuestionData questionData) {
        this.questionData = questionData;
        commentsView.setQuestionId(this.questionData.getId());
    }

    /**
     * Used by continue in review mode: while stateData reports a next question it is rendered,
     * otherwise the test is finished.
     */
    private void openCurrentQuestion() {
        if (stateData.hasNext()) {
            updateComponents();
        } else {
            testFinished();
        }
    }

    private QuestionData getQuestionData(int index) {
        return ticketData.getQuestion(index);
    }

    @Override
    public void onPause() {
        // Pausing the fragment stops the clock. Nothing in onResume restarts it, so the user must
        // press play to continue.
        onPauseFired();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The timer task posts view updates, so it is cancelled before the views go away.
        clearTimer();
        super.onDestroyView();
    }

    /**
     * Only a running clock is toggled; an already paused quiz stays paused rather than being
     * flipped back on.
     */
    protected void onPauseFired() {
        if (isPlayed) {
            changePlayState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void updateComponents() {
        // Any state other than QUESTION or INFORMATION leaves the screen as it is.
        switch (stateData.getState()) {
            case QUESTION:
                updateQuestionComponents();
                break;
            case INFORMATION:
                updateInformationComponents();
                break;
        }
    }

    /**
     * Restyles the existing option views in place instead of rebuilding them: the right index gets
     * the right drawable, indexes in choosedAnswers the error drawable, and all click handling is
     * removed.
     */
    private void updateInformationComponents() {
        int rightAnswerIndex = questionData.getRightAnswer();
        ViewGroup viewGroup = answerOptions;
        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            View v = viewGroup.getChildAt(i);
            boolean isRight = rightAnswerIndex == i;
            boolean isError = choosedAnswers.contains(i);
            v.setBackgroundResource(isRight ? R.drawable.question_number_right : isError ? R.drawable.question_number_error : R.drawable.question_number_default);
            v.setOnClickListener(null);
        }

        nextButton.setText(R.string.continue_education);
        explainButton.setVisibility(questionData.isHasHelp() ? View.VISIBLE : View.GONE);
        explainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExplainDialog();
            }
        });

        updateFavoritesComponents();
        updatePddSectionAndCommentsButtons();
    }

    private void showExplainDialog() {
        // A new dialog is built on each tap, with no title and a transparent window background,
        // showing the current question's help text; the close icon dismisses it.
        final Dialog dialog = new Dialog(controller);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        dialog.setContentView(R.layout.explain_dialog_layout);
        TextView explainTextView = (TextView) dialog.findViewById(R.id.explainTextView);
        ImageView closeImageView = (ImageView) dialog.findViewById(R.id.closeImageView);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        explainTextView.setText(questionData.getHelp());
        dialog.show();
    }

    private void updateQuestionComponents() {
        // With no question left to show, the current screen is kept unchanged, and
        // answerAnimationCanceled does not run.
        if (!stateData.hasNext()) {
            return;
        }
        // A fresh list, so selections from the previous question never carry over.
        this.choosedAnswers = new ArrayList<>();

        answerOptions.removeAllViews();
        // getQuestionData() with no argument reads the current index from stateData, which callers
        // set before calling updateComponents.
        setQuestionData(getQuestionData());
        updateTicketNumberTextView();

        questionTextView.setText(questionData.getContent());

        for (String answer : questionData.getAnswerOptions()) {
            TextView infoField = new TextView(controller);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(Tools.fromDPToPX(34), 0, Tools.fromDPToPX(34), Tools.fromDPToPX(5));

            infoField.setBackgroundResource(R.drawable.default_button_selector);
            infoField.setText(answer);
            infoField.setTextColor(controller.getResources().getColor(R.color.dark));
            infoField.setTextSize(textSize);
            infoField.setTag(answer);
            infoField.setGravity(Gravity.CENTER);

            this.answerOptions.addView(infoField, params);
        }

        if (getImage(questionData) == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            Bitmap bitmap = getImage(questionData);
            imageView.setImageBitmap(bitmap);
            imageView.setTag(bitmap);
        }

        updateQuestionNumbersContainer();
        // Next and explain stay hidden while answering; a tap that completes the required number
        // of selections submits the answer directly.
        nextButton.setVisibility(View.GONE);
        explainButton.setVisibility(View.GONE);

        updateFavoritesComponents();
        updatePddSectionAndCommentsButtons();
        answerAnimationCanceled();
    }

    protected void updateFavoritesComponents() {
        // Filled star when the question id is in the FAVORITES data, outline star otherwise.
        favoritesImageButton.setImageResource(
                favoritesManager.isContains(DataProviderEnum.FAVORITES, questionData.getId()) ? R.drawable.ic_star : R.drawable.ic_star_border);
    }

    private void updateQuestionNumbersContainer() {
        for (int i = 0; i < this.questionNumbers.length; ++i) {
            // Unlocked chips take their drawable from stateData.getQuestionState; right and error
            // drawables get white text, other states dark text.
            if (stateData.isUnlockedQuestion(i)) {
                int state = stateData.getQuestionState(i);
                this.questionNumbers[i].setBackgroundResource(state);
                this.questionNumbers[i].setTextColor(state == R.drawable.question_number_right || state == R.drawable.question_number_error ?
                        controller.getResources().getColor(R.color.white) : controller.getResources().getColor(R.color.dark));
                this.questionNumbers[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Answered questions open in review form; unanswered ones open for
                        // answering.
                        Integer questionIndex = (Integer) v.getTag();
                        if (stateData.isQuestionHaveAnswer(questionIndex)) {
                            showPrevQuestion(questionIndex);
                        } else {
                            showQuestion(questionIndex);
                        }
                    }
                });
            } else {
                // Locked chips are greyed and only offer the pro account dialog.
                this.questionNumbers[i].setBackgroundResource(R.drawable.question_number_disabled);
                this.questionNumbers[i].setTextColor(controller.getResources().getColor(R.color.dark_eight_alpha));
                this.questionNumbers[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new MessageController().showProAccountDialog(controller, R.layout.activate_pro_account_1_layout);
                    }
                });
            }
        }

        // Scrolls so the current chip is in view. Example: with SCREEN_WIDTH 1080, a chip at left
        // 1050 and 100 wide ends at 1150, overflows by 70, and the row scrolls to 70 plus 10dp in
        // pixels. Before layout a chip's left and width are 0, so the row stays at 0.
        View v = questionNumbers[stateData.getCurrentQuestion()];
        int width = v.getWidth();
        int position = v.getLeft();
        int rightEdge = position + width;
        int overflowWidth = rightEdge - MainActivity.SCREEN_WIDTH;

        int resultWidth = 0;
        if (overflowWidth > 0) {
            resultWidth = overflowWidth + Tools.fromDPToPX(10);
        }
        questionNumersScrollView.scrollTo(resultWidth, 0);
        // The selection rectangle slides to the current chip's left edge.
        selectionRect.animate().translationX(position);
    }

    protected void updatePddSectionAndCommentsButtons() {
        // The section button shows only when the question names a section, with its short title as
        // label.
        if (questionData.getPddSectionTittle() == null) {
            pddSectionButton.setVisibility(View.GONE);
        } else {
            pddSectionButton.setVisibility(View.VISIBLE);
            sectionTittleLabel.setText(questionData.getPddSectionShortTittle(controller.getResources()));
        }
    }

    protected void updateTicketNumberTextView() {
        // Joins the question id and section id with a space and lowercases the result, so id A12
        // in section B reads a12 b.
        ticketNumberTextView.setText((questionData.getId() + " " + questionData.getSectionId()).toLowerCase());
    }

    private void playAnimation() {
        if (getImage(questionData) != null) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.translate);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            imageView.startAnimation(animation);
        }
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.translate);
        animation.setStartOffset(delay);
        questionTextView.startAnimation(animation);

        ViewGroup viewGroup = answerOptions;
        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            View v = viewGroup.getChildAt(i);
            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_button);
            if (getImage(questionData) == null) {
                animation.setStartOffset((delay * (i + 1)) + delay);
            } else {
                animation.setStartOffset((delay * (i + 1)) + (delay * 2));
            }
            v.startAnimation(animation);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                answerAnimationCanceled();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void answerAnimationCanceled() {
        // Both render paths end here. In QUESTION state each option gets a toggle listener and the
        // next button reads next; in review state options are left inert. The next, section, play,
        // restart, favorites and comments listeners are set in both states.
        if (stateData.getState() != ExamingViewStateData.State.INFORMATION) {
            ViewGroup viewGroup = answerOptions;
            for (int i = 0; i < viewGroup.getChildCount(); ++i) {
                View v = viewGroup.getChildAt(i);

                final Integer answerIndex = i;
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on a chosen option removes it. When the list is already full, the
                        // last chosen index is dropped before the new one is added: with an answer
                        // length of 2 and picks [0, 3], tapping 1 gives [0, 1].
                        if (choosedAnswers.contains(answerIndex)) {
                            choosedAnswers.remove(answerIndex);
                        } else {
                            if (choosedAnswers.size() == questionData.getAnswerLength()) {
                                choosedAnswers = choosedAnswers.subList(0, questionData.getAnswerLength() - 1);
                            }
                            choosedAnswers.add(answerIndex);
                        }
                        updateAnswerComponent();
                        // Each tap tries to submit; the answer is taken once the selection count
                        // matches the answer length, and a tap that leaves fewer shows the
                        // makemark toast.
                        userMakeAnswer();
                    }
                });
            }
            nextButton.setText(R.string.lay_btn_next);
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (stateData.getState()) {
                    case QUESTION:
                        userMakeAnswer();
                        break;
                    case INFORMATION:
                        // Continue from review switches back to answering and either shows the
                        // current question or finishes when none remains.
                        stateData.setState(ExamingViewStateData.State.QUESTION);
                        openCurrentQuestion();
                        break;
                }
            }
        });

        pddSectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.runPddApp(new LinkToPdd(questionData.getPddSectionTarget(), questionData.getPddSectionType(), questionData.getPddSectionTerm()));
            }
        });

        // Each render starts at the top of the scroll view so the question text is visible first.
        educationViewScrollView.fullScroll(View.FOCUS_UP);

        playStopImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePlayState();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePlayState();
            }
        });

        restartImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartButtonClicked();
            }
        });

        favoritesImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The change asks for the opposite of the current membership, adding an absent id
                // or removing a present one.
                List<FavoritesDataChanges> favoritesDataChanges = new ArrayList<>();
                favoritesDataChanges.add(new FavoritesDataChanges(questionData.getId(),
                        !favoritesManager.isContains(DataProviderEnum.FAVORITES, questionData.getId())));
                favoritesManager.updateDataSynchronized(DataProviderEnum.FAVORITES, favoritesDataChanges, new OnCompletedListener() {
                    @Override
                    public void onSuccess(Object data) {
                        updateFavoritesComponents();
                    }
                });
                // The icon is refreshed at once and again when the update reports success.
                updateFavoritesComponents();
            }
        });

        showCommentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comments view takes the screen by hiding the question and bottom panels; its
                // close listener below restores them.
                centerContainer.setVisibility(View.GONE);
                bottomContainer.setVisibility(View.GONE);
                commentsView.show();
            }
        });

        commentsView.setOnCloseListener(new CommentsView.OnCloseListener() {
            @Override
            public void onClosed() {
                centerContainer.setVisibility(View.VISIBLE);
                bottomContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    protected void restartButtonClicked() {
        // A finished test restarts at once by re-entering the current view state; an unfinished
        // one asks first.
        if (isFinished) {
            controller.setState(controller.getCurrentViewState());
        } else {
            showOnRestartMessage();
        }
    }

    private void changePlayState() {
        // Flips the shared flag read by the Timer thread, then updates the icon and the pause
        // overlay to match.
        isPlayed = !isPlayed;
        updateTimeComponents();
    }

    private void updateTimeComponents() {
        // Pause icon while running, play icon while stopped; pauseContainer is visible only while
        // stopped.
        playStopImageButton.setImageDrawable(controller.getResources().getDrawable(
                isPlayed ? R.drawable.ic_pause : R.drawable.ic_play));
        pauseContainer.setVisibility(isPlayed ? View.GONE : View.VISIBLE);
    }

    private void updateAnswerComponent() {
        updateAnswerComponent(choosedAnswers);
    }

    /**
     * Marks chosen options with the current selector and slides them 21dp right over 250 ms;
     * unchosen ones return to 0 with the default selector.
     */
    private void updateAnswerComponent(List<Integer> answers) {
        ViewGroup viewGroup = answerOptions;
        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            View v = viewGroup.getChildAt(i);
            boolean isSelected = answers.contains(i);
            v.setBackgroundResource(isSelected ? R.drawable.current_button_selector : R.drawable.default_button_selector);
            v.animate().translationX(Tools.fromDPToPX(isSelected ? 21 : 0)).setDuration(250).start();
        }
    }

    private int[] gettranslationXY(int sat) {
        int[] xy = new int[2];

        switch (sat) {
            case 0: {
                xy[0] = 34;
                xy[1] = 34;
            }
            break;
            case 1: {
                xy[0] = -34;
                xy[1] = 34;
            }
            break;
            case 2: {
                xy[0] = 34;
                xy[1] = -34;
            }
            break;
            case 3: {
                xy[0] = -34;
                xy[1] = -34;
            }
            break;
        }

        return xy;
    }

    protected void userMakeAnswer() {
        // After the test ends, taps and next presses no longer record anything.
        if (isFinished) {
            return;
        }

        // The user must pick exactly as many options as the question's answer length; fewer shows
        // a toast and keeps the question open.
        if (choosedAnswers.size() != questionData.getAnswerLength()) {
            Toast.makeText(controller, R.string.makemark, Toast.LENGTH_LONG).show();
            return;
        }

        final UserAnswerData userAnswerData = new UserAnswerData(choosedAnswers, questionData);
        // Stored under the question's own number, which stateData later uses for chip states and
        // review.
        stateData.setUserAnswer(userAnswerData, questionData.getQuestionNumber());

        if (userAnswerData.isCorrect()) {
            startRightAnimation();
        } else {
            userMakeWrongAnswer();
        }
        // Statistics and navigation run for both right and wrong answers, after the right
        // animation or the wrong-answer hook.
        userMakeAnswer(questionData, userAnswerData.isCorrect());
        next();
    }

    /**
     * Records the answered question in the user's statistics: right answers in the done list,
     * wrong ones in the error list.
     */
    private void userMakeAnswer(QuestionData questionData, boolean isRight) {
        // A new, empty UserStatistics is filled with just this question's id in the done or error
        // list and sent as the USER_STATISTICS update; the completion callback does nothing.
        UserStatistics answerStatistics = new UserStatistics();
        QuestionsStatistics questionsStatistics = new UserStatisticsController(answerStatistics).getQuestionsStatistics();
        (isRight ? questionsStatistics.getDoneQuestionIdList() : questionsStatistics.getErrorQuestionIdList()).add(questionData.getId());
        DataController.getInstance().updateDataSynchronized(DataProviderEnum.USER_STATISTICS, answerStatistics, new OnCompletedListener() {
            @Override
            public void onSuccess(Object data) {
            }
        });
    }

    /**
     * Empty here; subclasses override it to react to a wrong answer before statistics and
     * navigation run.
     */
    protected void userMakeWrongAnswer() {

    }

    protected void next() {
        // stateData.findNextIndex returns -1 when there is no question left to go to, which ends
        // the test.
        int nextQuestionIndex = findNextIndex();
        if (nextQuestionIndex == -1) {
            testFinished();
        } else {
            showQuestion(nextQuestionIndex);
        }
    }

    private void showQuestion(int index) {
        // Ignores a request for the question already open for answering, so the options and
        // current selections are not rebuilt.
        if (stateData.getCurrentQuestion() == index && stateData.getState() == ExamingViewStateData.State.QUESTION) {
            return;
        }
        stateData.setCurrentQuestion(index);
        stateData.setState(ExamingViewStateData.State.QUESTION);
        updateComponents();
    }

    private int findNextIndex() {
        return stateData.findNextIndex();
    }

    protected void testFinished() {
        // Marks the test finished, shows the current question in review form, stops the clock and
        // hides the play button. The result view and session check run only while the activity is
        // in the foreground.
        isFinished = true;
        showPrevQuestion(stateData.getCurrentQuestion());

        clearTimer();
        playStopImageButton.setVisibility(View.GONE);
        if (controller.isForeground()) {
            showResultView();
            controller.checkSession();
        }
    }

    /**
     * Cancelling more than once is harmless, since Timer.cancel has no effect on an already
     * cancelled timer.
     */
    private void clearTimer() {
        if (timeTimer != null) {
            timeTimer.cancel();
        }
    }

    protected void showResultView() {
        // Base version only records that the result was shown; subclasses extend it to display
        // results.
        isResultViewShowed = true;
    }

    public QuestionData getQuestionData() {
        // Resolves the current question from stateData's index, so it changes whenever the current
        // index changes.
        return ticketData.getQuestion(stateData.getCurrentQuestion());
    }

    public void onBackPressed() {
        // A finished test leaves straight to getBackState; otherwise the user is asked to confirm.
        if (isFinished) {
            controller.setState(getBackState());
        } else {
            showOnBackMessage();
        }
    }

    protected void showOnBackMessage() {
        // Yes dismisses and switches to getBackState; no and the close icon only dismiss, leaving
        // the test as it was.
        final Dialog dialog = new Dialog(controller);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        dialog.setContentView(R.layout.back_state_dialog_v2_layout);
        ImageView closeImageView = (ImageView) dialog.findViewById(R.id.closeImageView);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.yesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                controller.setState(getBackState());
            }
        });

        dialog.findViewById(R.id.noButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    protected void showOnRestartMessage() {
        final Dialog dialog = new Dialog(controller);
        // The clock stops while the restart dialog is open; the dismiss listener sets isPlayed
        // back to true however the dialog closes, by yes, no or the close icon.
        isPlayed = false;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        dialog.setContentView(R.layout.restart_dialog_layout);
        ImageView closeImageView = (ImageView) dialog.findViewById(R.id.closeImageView);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.yesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                controller.setState(controller.getCurrentViewState());
            }
        });

        dialog.findViewById(R.id.noButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isPlayed = true;
            }
        });

        dialog.show();
    }

    /**
     * Where back leads after a finished test or a confirmed exit; subclasses override it to return
     * elsewhere.
     */
    protected ViewStateController.ViewStateEnum getBackState() {
        return ViewStateController.ViewStateEnum.SECTIONS;
    }

    @Override
    protected void onProStatusChanged(boolean isPro) {
        // Only a switch to pro acts, by handing control to the EDUCATION view state.
        if (isPro) {
            controller.setState(ViewStateController.ViewStateEnum.EDUCATION);
        }
    }

    /**
     * Must set ticketData and stateData from the saved state or fresh data; onActivityCreated
     * reads both right after calling it.
     */
    protected abstract void createTicketData(Bundle savedInstanceState);

    protected int getTextToOnBackMessage() {
        return R.string.test_back_alert_in_ticket;
    }
}
