/*
 * Runs an exam on a random ticket. A clock counts seconds up to MAX_EXAM_TIME, and the exam ends
 * when time runs out or the wrong answers pass EXAM_PASS_MAX_ERROR. After it ends, a full-screen
 * result dialog shows errors, time, earned rating points, the change in rating position, and
 * achievement icons. The exam's counters and best times are written into the inherited statistics
 * controller. The class relies on inherited state such as time, isPlayed, stateData, earnedRating,
 * the two rating positions and earnedAchievements, which the base class is expected to have set
 * before the result view is built.
 */
package com.norbevan.ppdukraineexam.view.tests;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.controller.AchievementsController;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.TicketsController;
import com.norbevan.ppdukraineexam.controller.UserStatisticsController;
import com.norbevan.ppdukraineexam.controller.ViewStateController;
import com.norbevan.ppdukraineexam.model.Constants;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.model.TestTypeEnum;
import com.norbevan.ppdukraineexam.model.TestViewStateData;
import com.norbevan.ppdukraineexam.model.achievements.Achievement;
import com.norbevan.ppdukraineexam.model.statistics.PassedTestsStatistics;
import com.norbevan.ppdukraineexam.model.statistics.QuestionsStatistics;

public class ExamViewFragment extends WithMoreInfoInResultTestViewFragment implements Constants {

    /**
     * Counted only in this fragment; the finish rule is strictly greater than EXAM_PASS_MAX_ERROR,
     * so with a limit of 2 the third wrong answer ends the exam.
     */
    private int errorCount = 0;

    @Override
    protected void loadData(final OnCompletedListener listener) {
        // Loading is synchronous, and the listener is told of success at once with a null result.
        ticketData = new TicketsController().createRandomTicket();
        stateData = new TestViewStateData(TestTypeEnum.EXAM);
        listener.onSuccess(null);
    }

    @Override
    protected void clearFields() {
        super.clearFields();

        // The play/stop control is hidden, and onPauseFired does nothing, so the exam cannot be
        // paused by the user.
        playStopImageButton.setVisibility(View.GONE);
    }

    @Override
    protected void updateTime() {
        // The clock advances only while the test is playing; the view update and the finish check
        // are posted to the UI thread because views must be touched there.
        if (isPlayed) {
            time++;
            // Clamped at zero, so once time reaches MAX_EXAM_TIME, every later tick also sees zero
            // left and finishes the test.
            final int remainingTime = Math.max(0, MAX_EXAM_TIME - time);
            controller.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows elapsed time, not time left.
                    timeTextView.setText(Tools.fromSecondsToString(time, "mm:ss"));

                    if (remainingTime <= 0) {
                        testFinished();
                    }
                }
            });
        }
    }

    @Override
    protected void userMakeWrongAnswer() {
        errorCount++;
        if (errorCount>EXAM_PASS_MAX_ERROR) {
            testFinished();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Finishes again on resume when the test is over and synced but its result view has not
        // been shown yet.
        if (isFinished && isSyncedAfterFinish && !isResultViewShowed) {
            testFinished();
        }
    }


    @Override
    protected void showResultView() {
        super.showResultView();

        // If the fragment is detached, no dialog is built; the base result view has already run.
        if (getContext()==null) {
            return;
        }

        final Dialog dialog = new Dialog(controller, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // Whether the pass or fail layout is used is decided by isPassed, which also counts the
        // time limit.
        dialog.setContentView(isPassed() ? R.layout.exam_result_passed_layout : R.layout.exam_result_failed_layout);

        ImageView closeImageView = (ImageView) dialog.findViewById(R.id.closeImageView);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView errorCountTextView = (TextView) dialog.findViewById(R.id.errorCountTextView);
        errorCountTextView.setText(stateData.getAmountErrors()+"");
        TextView timeSpentTextView = (TextView) dialog.findViewById(R.id.timeSpentTextView);
        timeSpentTextView.setText(Tools.fromSecondsToString(time, "mm:ss"));

        Button closeButton = (Button) dialog.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final Button restartButton = (Button) dialog.findViewById(R.id.restartButton);
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartButtonClicked();
                dialog.dismiss();
            }
        });

        Button proAccountButton = (Button) dialog.findViewById(R.id.proAccountButton);
        // The purchase button and its label are shown only to accounts that are not pro.
        proAccountButton.setVisibility(controller.isProAccount() ? View.GONE : View.VISIBLE);
        proAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                controller.buyProAccountUsingGoogle("EXAM_RESULT");
            }
        });

        TextView proAccountLabel = (TextView)dialog.findViewById(R.id.proAccountLabel);
        proAccountLabel.setVisibility(controller.isProAccount() ? View.GONE : View.VISIBLE);

        TextView pointsEarnedTextView = (TextView) dialog.findViewById(R.id.pointsEarnedTextView);
        pointsEarnedTextView.setText(String.format(getString(R.string.points_earned), earnedRating));

        View ratingPositionContainer = dialog.findViewById(R.id.ratingPositionContainer);
        // Rating positions of zero or less are treated as unknown, so the position block appears
        // only for an authorized user with both positions positive.
        if (!DataControllerHelper.getUser().isAuthorized() || ratingPositionBeforeTest<=0 || ratingPositionAfterTest<=0) {
            ratingPositionContainer.setVisibility(View.GONE);
        } else {
            TextView positionTextView = (TextView) dialog.findViewById(R.id.ratingPositionTextView);
            positionTextView.setText(String.format(getString(R.string.position_in_overall_rating),ratingPositionAfterTest));

            TextView positionDeltaTextView = (TextView) dialog.findViewById(R.id.positionDeltaTextView);
            // A lower position is better, so moving from 120 to 100 gives 20. A worse result shows
            // the down arrow with the places lost: from 100 to 130 gives "⋁30".
            int positionDelta = ratingPositionBeforeTest-ratingPositionAfterTest;
            // A delta of zero falls into the else branch and shows "⋁0" in the negative colour.
            if (positionDelta>0) {
                positionDeltaTextView.setText("⋀" + (positionDelta));
                positionDeltaTextView.setTextColor(ContextCompat.getColor(controller, R.color.site_like_positive_count));
            } else {
                positionDeltaTextView.setText("⋁" + (-positionDelta));
                positionDeltaTextView.setTextColor(ContextCompat.getColor(controller, R.color.site_like_negative_count));
            }

            ratingPositionContainer.setVisibility(View.VISIBLE);
        }

        View achievementsContainer = dialog.findViewById(R.id.achievementsContainer);
        // One tappable 55 dp icon is added per earned achievement; the layout is cleared first so
        // that no icons from an earlier bind remain.
        if (earnedAchievements.size()>0) {
            achievementsContainer.setVisibility(View.VISIBLE);
            LinearLayout achievementsLinearLayout = (LinearLayout) dialog.findViewById(R.id.achievementsLinearLayout);
            achievementsLinearLayout.removeAllViews();
            int counter = 0;
            for (final Achievement achievement : earnedAchievements) {
                ImageView achievementImageView = new ImageView(controller);
                achievementImageView.setImageResource(R.drawable.avatar_achievement);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Tools.fromDPToPX(55),Tools.fromDPToPX(55));

                // Only icons before the last get a 13 dp right margin: with three achievements,
                // the first two get it and the third does not.
                boolean hasNext = counter < (earnedAchievements.size()-1);
                if (hasNext) {
                    params.setMargins(0,0,Tools.fromDPToPX(13),0);
                }

                achievementImageView.setLayoutParams(params);
                // The icon is loaded from assets by the achievement's image name; if that gives
                // null, the default avatar stays.
                Drawable drawable = Tools.getDrawableFromAssets("images/achievements/"+achievement.getDoneImageSrc()+".png");
                if (drawable == null) {
                    achievementImageView.setImageResource(R.drawable.avatar_achievement);
                } else {
                    achievementImageView.setImageDrawable(drawable);
                }

                achievementImageView.setClickable(true);
                achievementImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AchievementsController().achievementClicked(achievement, controller, null);
                    }
                });
                achievementsLinearLayout.addView(achievementImageView);

                counter++;
            }
        } else {
            achievementsContainer.setVisibility(View.GONE);
        }

        // Back cannot close the dialog; it closes only through its buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected boolean isPassed() {
        // Reaching MAX_EXAM_TIME fails the exam even when the answers alone would pass, because
        // time must be strictly below the limit.
        return stateData.isPassed() && time<MAX_EXAM_TIME;
    }

    @Override
    protected int getTextToOnBackMessage() {
        return R.string.test_back_alert;
    }

    @Override
    protected void updateBottomComponents() {
        this.bottomContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onPauseFired() {

    }

    @Override
    protected void doBackState() {
        // Going back returns to the education state.
        controller.setState(ViewStateController.ViewStateEnum.EDUCATION);
    }

    @Override
    protected void createDeltaStatistics() {
        super.createDeltaStatistics();

        // With no answers given, nothing exam-specific is recorded beyond what the base class
        // records.
        if (stateData.getAmountAnswers()==0) {
            return;
        }

        // Any time under 10 seconds is raised to 30: 7 seconds becomes 30. This overwrites the
        // field, so every later read of time in this method sees 30, and that still qualifies for
        // the thirty-second flag.
        if (time<10) {
            time = 30;
        }

        int amountRightAnswers = stateData.getAmountRightAnswers();
        // Errors are capped at the number of right answers: 3 right and 5 wrong records 3 errors.
        int amountErrors = Math.min(stateData.getAmountErrors(), amountRightAnswers);

        QuestionsStatistics questionsStatistics = usController.getQuestionsStatistics();
        questionsStatistics.setRightExamAnswerCount(amountRightAnswers);
        questionsStatistics.setErrorExamAnswerCount(amountErrors);


        int maxRightAnswersInRow = stateData.getMaxRightAnswersInRow();
        // The thresholds add up: a best streak of 12 sets the five, seven and ten flags but not
        // fifteen or eighteen.
        if (maxRightAnswersInRow>=5) {
            questionsStatistics.setExamFiveInRow(1);
        }
        if (maxRightAnswersInRow>=7) {
            questionsStatistics.setExamSevenInRow(1);
        }
        if (maxRightAnswersInRow>=10) {
            questionsStatistics.setExamTenInRow(1);
        }
        if (maxRightAnswersInRow>=15) {
            questionsStatistics.setExamFifteenInRow(1);
        }
        if (maxRightAnswersInRow>=18) {
            questionsStatistics.setExamEighteenInRow(1);
        }


        // Each counter here is set to 1 for this attempt, and the total exam time is set to this
        // attempt's seconds.
        usController.getAttemptsStatistics().setExamAttempts(1);

        usController.getTestingTimeStatistics().setTotalTestingTimeInSecondsInExamMode(time);

        if (isPassed()) {
            PassedTestsStatistics passedTestsStatistics = usController.getPassedTestsStatistics();
            // Because isPassed needs time below the limit, at least one second is left. A margin
            // of 1–2 seconds sets the one-second flag, 4–6 sets the five-second flag, and exactly
            // 3 sets neither.
            int secondsBeforeEnd = MAX_EXAM_TIME-time;
            if (secondsBeforeEnd<=2) {
                passedTestsStatistics.setPassedExamOneSecondBeforeEnd(1);
            } else if (secondsBeforeEnd>=4 && secondsBeforeEnd<=6) {
                passedTestsStatistics.setPassedExamFiveSecondBeforeEnd(1);
            }

            // These checks also add up: passing in 50 seconds sets the one-, two-, four- and
            // six-minute flags but not the thirty-second one.
            if (time<=30) {
                passedTestsStatistics.setPassedExamInThirtySeconds(1);
            }
            if (time<=60) {
                passedTestsStatistics.setPassedExamInOneMinutes(1);
            }
            if (time<=60*2) {
                passedTestsStatistics.setPassedExamInTwoMinutes(1);
            }
            if (time<=60*4) {
                passedTestsStatistics.setPassedExamInFourMinutes(1);
            }
            if (time<=60*6) {
                passedTestsStatistics.setPassedExamInSixMinutes(1);
            }


            // The stored best times are read through a separate controller, and a new best is
            // written only when this time is strictly faster; an equal time changes nothing.
            PassedTestsStatistics currentPassedTestsStatistics = new UserStatisticsController().getPassedTestsStatistics();
            int currentBestTimeExamPassingInSeconds = currentPassedTestsStatistics.getBestTimeExamPassingInSeconds();
            if (time<currentBestTimeExamPassingInSeconds) {
                passedTestsStatistics.setBestTimeExamPassingInSeconds(time);
            }

            int currentBestTimeExamPassingInSecondsInMonth = currentPassedTestsStatistics.getBestTimeExamPassingInSecondsInThisMonth();
            if (time<currentBestTimeExamPassingInSecondsInMonth) {
                passedTestsStatistics.setBestTimeExamPassingInSecondsInThisMonth(time);
            }


            passedTestsStatistics.setSuccessfulExamAttempts(1);
            // The no-errors flag uses the uncapped error count from stateData.
            if (stateData.getAmountErrors()==0) {
                passedTestsStatistics.setSuccessfulExamAttemptsWithoutErrors(1);
            }
        }
    }
}
