/*
 * Runs a randomly generated ticket in the shared ticket-education flow. When it ends, it shows a
 * result dialog that cannot be cancelled, with the error count and the time spent. From the dialog
 * the user can close, restart, or upgrade to a pro account. Going back leads to EDUCATION, and
 * test_back_alert is supplied as the back message.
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

public class RandomTicketViewFragment extends TicketEducationViewFragment {

    @Override
    protected void createTicketData(Bundle savedInstanceState) {
        ticketData = new TicketsController().createRandomTicket();
        // Ticket number -1 marks an unnumbered run. Unlike the exceptions screen, no ticket size
        // is passed.
        stateData = new ExamingViewStateData(-1);
    }

    @Override
    protected ViewStateController.ViewStateEnum getBackState() {
        return ViewStateController.ViewStateEnum.EDUCATION;
    }

    @Override
    protected void showResultView() {
        super.showResultView();
        final Dialog dialog = new Dialog(controller);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.random_ticket_result_layout);

        ImageView closeImageView = (ImageView)dialog.findViewById(R.id.closeImageView);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {dialog.dismiss();}
        });

        TextView errorCountTextView = (TextView)dialog.findViewById(R.id.errorCountTextView);
        // Appending "" turns the count into text; passing the bare int to setText would be read as
        // a string resource id.
        errorCountTextView.setText(stateData.getAmountErrors() + "");

        TextView timeSpentTextView = (TextView)dialog.findViewById(R.id.timeSpentTextView);
        // time is the base class's seconds counter for this run, formatted with the pattern
        // "mm:ss".
        timeSpentTextView.setText(Tools.fromSecondsToString(time, "mm:ss"));

        Button closeButton = (Button)dialog.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {dialog.dismiss();}
        });

        Button restartButton = (Button)dialog.findViewById(R.id.restartButton);
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The restart runs before the dismiss, so the dialog is still open while the
                // restart happens.
                restartButtonClicked();
                dialog.dismiss();
            }
        });

        Button proAccountButton = (Button)dialog.findViewById(R.id.proAccountButton);
        // Pro accounts do not see the upgrade button or its label.
        proAccountButton.setVisibility(controller.isProAccount() ? View.GONE : View.VISIBLE);
        proAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                controller.buyProAccountUsingGoogle("RANDOM_TICKET_RESULT");
            }
        });

        TextView proAccountLabel = (TextView)dialog.findViewById(R.id.proAccountLabel);
        proAccountLabel.setVisibility(controller.isProAccount() ? View.GONE : View.VISIBLE);

        // The dialog can only be closed through its own buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected int getTextToOnBackMessage() {
        // A string resource id, not text, is returned for the back prompt.
        return R.string.test_back_alert;
    }
}
