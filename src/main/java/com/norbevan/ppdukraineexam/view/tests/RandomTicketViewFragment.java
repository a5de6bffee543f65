/*
 * Runs a test on a randomly built ticket and, at the end, shows a full-screen result dialog with
 * the error count, time spent, rating points earned, change in overall rating position and
 * achievements earned. The rating and achievement fields it shows are filled by the parent class's
 * useDeltaStatistics. createDeltaStatistics adds this run's counts to the user statistics: right
 * and error totals, flags for runs of right answers in a row, one attempt, and a flawless pass.
 * Runs with no answers record nothing beyond what the base class records.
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
import com.norbevan.ppdukraineexam.controller.ViewStateController;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.model.TestTypeEnum;
import com.norbevan.ppdukraineexam.model.TestViewStateData;
import com.norbevan.ppdukraineexam.model.achievements.Achievement;
import com.norbevan.ppdukraineexam.model.statistics.QuestionsStatistics;

public class RandomTicketViewFragment extends WithMoreInfoInResultTestViewFragment {

    @Override
    protected void loadData(final OnCompletedListener listener) {
        ticketData = new TicketsController().createRandomTicket();
        // No question count is passed here, unlike the section and error-review tests.
        stateData = new TestViewStateData(TestTypeEnum.RANDOM);
        super.loadData(listener);
    }

    @Override
    protected ViewStateController.ViewStateEnum getBackState() {
        // Back always leads to EDUCATION.
        return ViewStateController.ViewStateEnum.EDUCATION;
    }

    @Override
    protected void showResultView() {
        super.showResultView();

        // A detached fragment has no context; returning here skips the dialog, since getString
        // below needs one.
        if (getContext() == null) {
            return;
        }

        //then show dialog
        final Dialog dialog = new Dialog(controller, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Unlike the other result dialogs, this one uses a full-screen theme with no title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //make background transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        dialog.setContentView(R.layout.random_ticket_result_layout);

        //Close window binding
        ImageView closeImageView = (ImageView) dialog.findViewById(R.id.closeImageView);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        /**
         * Statistics label
         */
        ((TextView)dialog.findViewById(R.id.errorCountTextView)).setText("" + stateData.getAmountErrors());
        ((TextView)dialog.findViewById(R.id.timeSpentTextView)).setText(Tools.fromSecondsToString(time, "mm:ss"));

        /**
         * Buttons
         */
        ((Button)dialog.findViewById(R.id.closeButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Restart runs restartButtonClicked before the dialog is dismissed.
        Button restartButton = (Button)dialog.findViewById(R.id.restartButton);
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartButtonClicked();
                dialog.dismiss();
            }
        });

        Button proAccountButton = (Button) dialog.findViewById(R.id.proAccountButton);
        // Pro button and label are shown only to accounts that are not pro.
        proAccountButton.setVisibility(controller.isProAccount() ? View.GONE : View.VISIBLE);
        proAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                controller.buyProAccountUsingGoogle("RANDOM_TICKET_RESULT");
            }
        });
        TextView proAccountLabel = (TextView) dialog.findViewById(R.id.proAccountLabel);
        proAccountLabel.setVisibility(controller.isProAccount() ? View.GONE : View.VISIBLE);

        /**
         * Points
         */
        TextView pointsEarnedTextView = (TextView) dialog.findViewById(R.id.pointsEarnedTextView);
        // earnedRating is never below zero, because finishCalculation clamps it.
        pointsEarnedTextView.setText(String.format(getString(R.string.points_earned), earnedRating));

        /**
         * Rating
         */
        View ratingPositionContainer = dialog.findViewById(R.id.ratingPositionContainer);
        // The position block needs an authorized user and two positive positions; a missing or
        // unparsable position string leaves them at 0, which hides it.
        if (DataControllerHelper.getUser().isAuthorized() && ratingPositionBeforeTest > 0 && ratingPositionAfterTest > 0) {
            ((TextView) dialog.findViewById(R.id.ratingPositionTextView))
                    .setText(String.format(getString(R.string.position_in_overall_rating), ratingPositionAfterTest));
            TextView positionDeltaTextView = (TextView) dialog.findViewById(R.id.positionDeltaTextView);
            // For example, before 120 and after 100 gives "⋀20" in the positive colour, while
            // before 100 and after 130 gives "⋁30" in the negative colour.
            int value = ratingPositionBeforeTest - ratingPositionAfterTest;
            // When both positions are equal, value is 0 and the else branch shows a zero in the
            // negative colour.
            if (value > 0) {
                positionDeltaTextView.setText("\u22c0" + value);
                positionDeltaTextView.setTextColor(ContextCompat.getColor(controller, R.color.site_like_positive_count));
            } else {
                positionDeltaTextView.setText("\u22c1" + (-value));
                positionDeltaTextView.setTextColor(ContextCompat.getColor(controller, R.color.site_like_negative_count));
            }
            ratingPositionContainer.setVisibility(View.VISIBLE);
        } else {
            ratingPositionContainer.setVisibility(View.GONE);
        }

        /**
         * Show achievements earned in this test
         */
        View achievementsContainer = dialog.findViewById(R.id.achievementsContainer);
        // The list holds both newly earned achievements and earlier ones still in DONE status, as
        // collected by useDeltaStatistics.
        if (earnedAchievements.size() > 0) {
            achievementsContainer.setVisibility(View.VISIBLE);
            LinearLayout achievementsLinearLayout = (LinearLayout) dialog.findViewById(R.id.achievementsLinearLayout);
            // Cleared first so the layout shows only the icons added below.
            achievementsLinearLayout.removeAllViews();
            int i = 0;
            for (final Achievement achievement : earnedAchievements) {
                ImageView imageView = new ImageView(controller);
                imageView.setImageResource(R.drawable.avatar_achievement);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        Tools.fromDPToPX(55),
                        Tools.fromDPToPX(55));
                // Only icons followed by another get a right margin: with 3 achievements, indexes
                // 0 and 1 get 13 dp and index 2 gets none.
                boolean haveMoreAchievements = i < earnedAchievements.size() - 1;
                if (haveMoreAchievements) {
                    layoutParams.setMargins(0, 0, Tools.fromDPToPX(13), 0);
                }
                imageView.setLayoutParams(layoutParams);
                // The asset path is built from the achievement's done image name; if no drawable
                // is returned, the default avatar stays.
                Drawable drawable = Tools.getDrawableFromAssets("images/achievements/" + achievement.getDoneImageSrc() + ".png");
                if (drawable == null) {
                    imageView.setImageResource(R.drawable.avatar_achievement);
                } else {
                    imageView.setImageDrawable(drawable);
                }
                imageView.setClickable(true);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each icon opens its own achievement through AchievementsController.
                        new AchievementsController().achievementClicked(achievement, controller, null);
                    }
                });
                achievementsLinearLayout.addView(imageView);
                i++;
            }
        } else {
            achievementsContainer.setVisibility(View.GONE);
        }


        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void createDeltaStatistics() {
        super.createDeltaStatistics();
        // With no answers, nothing specific to this test type is recorded after the base
        // statistics.
        if (stateData.getAmountAnswers() == 0) {
            return;
        }

        int correct = stateData.getAmountRightAnswers();
        // Errors are capped at the number of right answers: 3 right and 5 errors give bad = 3.
        int bad = Math.min(stateData.getAmountErrors(), correct);

        QuestionsStatistics questionsStatistics = usController.getQuestionsStatistics();
        questionsStatistics.setRightTwentyAnswerCount(correct);
        questionsStatistics.setErrorTwentyAnswerCount(bad);
        int maxRightAnswersInRow = stateData.getMaxRightAnswersInRow();
        // The thresholds add up: a best run of 10 sets the 5, 7 and 10 flags but not 15 or 18.
        if (maxRightAnswersInRow >= 5) {
            questionsStatistics.setTwentyFiveInRow(1);
        }
        if (maxRightAnswersInRow >= 7) {
            questionsStatistics.setTwentySevenInRow(1);
        }
        if (maxRightAnswersInRow >= 10) {
            questionsStatistics.setTwentyTenInRow(1);
        }
        if (maxRightAnswersInRow >= 15) {
            questionsStatistics.setTwentyFifteenInRow(1);
        }
        if (maxRightAnswersInRow >= 18) {
            questionsStatistics.setTwentyEighteenInRow(1);
        }
        // Every run with at least one answer counts as one attempt.
        usController.getAttemptsStatistics().setTwentyAttempts(1);

        // Because bad is capped at correct, bad is also 0 when there are no right answers, so
        // isPassed decides that case.
        if (isPassed() && bad == 0) {
            usController.getPassedTestsStatistics().setSuccessfulTwentyAttemptsWithoutErrors(1);
        }
    }

    @Override
    protected int getTextToOnBackMessage() {
        return R.string.test_back_alert;
    }
}
