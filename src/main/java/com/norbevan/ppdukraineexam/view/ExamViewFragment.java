/*
 * Runs a timed exam on a random ticket, building on the shared ticket quiz fragment. updateTime
 * counts elapsed seconds and ends the test when the 20-minute limit is reached.
 * userMakeWrongAnswer ends the test as soon as the error count passes EXAM_PASS_MAX_ERROR.
 * showResultView then opens a non-cancelable dialog with a pass or fail layout, the error count,
 * the time spent and buttons to close, restart or buy a pro account. The play/stop button, the
 * section button and the comments button are all hidden in this mode.
 */
package com.norbevan.ppdukraineexam.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.controller.TicketsController;
import com.norbevan.ppdukraineexam.model.ExamingViewStateData;
import com.norbevan.ppdukraineexam.controller.ViewStateController;

public class ExamViewFragment extends TicketEducationViewFragment {

    /**
     * More than this many wrong answers ends the exam, so the third error finishes it.
     */
    public static final int EXAM_PASS_MAX_ERROR = 2;
    /**
     * EXAM_TIME is 60 * 20 = 1200 seconds.
     */
    private static final int EXAM_TIME = 60 * 20, EXAM_TIME_FOR_TEST = 10;
    private int errorCount = 0;

    @Override
    protected void createTicketData(Bundle savedInstanceState) {
        ticketData = new TicketsController().createRandomTicket();
        stateData = new ExamingViewStateData(-1);
    }

    @Override
    protected ViewStateController.ViewStateEnum getBackState() {
        return ViewStateController.ViewStateEnum.EDUCATION;
    }

    @Override
    protected void clearFields() {
        super.clearFields();
        // Hidden after the base reset, so the exam clock cannot be paused from the screen.
        playStopImageButton.setVisibility(View.GONE);
    }

    @Override
    protected void onPauseFired() {

    }

    @Override
    protected void updateTime() {
        // Time advances only while isPlayed is set. Example: at time 1199 rest is 1 and 00:01 is
        // shown; at 1200 rest is 0, which calls testFinished. Math.max keeps the display from
        // going below 00:00.
        if (isPlayed) {
            time++;
            final int rest = Math.max(0, EXAM_TIME - time);
            // The text update and the finishing call are posted with runOnUiThread, so they run on
            // the UI thread.
            controller.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timeTextView.setText(Tools.fromSecondsToString(rest, "mm:ss"));
                    if (rest == 0) {
                        testFinished();
                    }
                }
            });
        }
    }

    @Override
    protected void userMakeWrongAnswer() {
        super.userMakeWrongAnswer();
        // Counted after the base handling. For example, errors 1 and 2 let the exam continue,
        // while the third makes errorCount 3, which is greater than 2, and finishes it.
        errorCount++;

        if (errorCount > EXAM_PASS_MAX_ERROR) {
            testFinished();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A test that finished while the fragment was not resumed shows its result when the
        // fragment returns.
        if (isFinished && !isResultViewShowed) {
            showResultView();
        }
    }

    @Override
    protected void showResultView() {
        super.showResultView();

        final Dialog dialog = new Dialog(controller);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // Running out of time counts as a fail even when stateData reports a pass, so time 1200
        // selects the failed layout.
        boolean isPassed = stateData.isPassed() && time < EXAM_TIME;
        dialog.setContentView(isPassed ? R.layout.exam_result_passed_layout : R.layout.exam_result_failed_layout);

        ImageView close = dialog.findViewById(R.id.closeImageView);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView errorCountTextView = dialog.findViewById(R.id.errorCountTextView);
        // The error count shown comes from stateData, not from errorCount.
        errorCountTextView.setText("" + stateData.getAmountErrors());

        TextView timeSpent = dialog.findViewById(R.id.timeSpentTextView);
        timeSpent.setText(Tools.fromSecondsToString(time, "mm:ss"));

        Button closeButton = dialog.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button restartButton = dialog.findViewById(R.id.restartButton);
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartButtonClicked();
                dialog.dismiss();
            }
        });


        Button proAccountButton = dialog.findViewById(R.id.proAccountButton);
        proAccountButton.setVisibility(controller.isProAccount() ? View.GONE : View.VISIBLE);
        proAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                controller.buyProAccountUsingGoogle("EXAM_RESULT");
            }
        });


        TextView proAccountLabel = dialog.findViewById(R.id.proAccountLabel);
        proAccountLabel.setVisibility(controller.isProAccount() ? View.GONE : View.VISIBLE);


        // Back presses and outside taps cannot dismiss the dialog; only its own controls can.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void updatePddSectionAndCommentsButtons() {
        pddSectionButton.setVisibility(View.GONE);
        showCommentsButton.setVisibility(View.GONE);
    }

    @Override
    protected int getTextToOnBackMessage() {
        return R.string.test_back_alert;
    }
}
