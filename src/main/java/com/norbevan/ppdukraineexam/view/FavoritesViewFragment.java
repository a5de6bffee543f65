/*
 * Runs the ticket quiz over the questions saved as favorites. createTicketData builds the ticket
 * from the locally stored FAVORITES list and sizes the state data to that ticket, and back
 * navigation leads to EDUCATION. showResultView opens a non-cancelable result dialog. The restart
 * controls appear only while favorites still hold data, because favoritesManager is checked each
 * time they are shown.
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
import com.norbevan.ppdukraineexam.controller.DataController;
import com.norbevan.ppdukraineexam.controller.TicketsController;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.ExamingViewStateData;
import com.norbevan.ppdukraineexam.controller.ViewStateController;

import java.util.List;

public class FavoritesViewFragment extends TicketEducationViewFragment {

    @Override
    protected void createTicketData(Bundle savedInstanceState) {
        // The local data is passed to createTicket as a raw List.
        ticketData = new TicketsController().createTicket((List) DataController.getInstance().getDataFromLocal(DataProviderEnum.FAVORITES));
        // The state data is sized by the number of questions in the built ticket.
        stateData = new ExamingViewStateData(-1, ticketData.getSize());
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
        // One layout is used whatever the score, unlike the exam's separate pass and fail layouts.
        dialog.setContentView(R.layout.favorites_result_layout);

        ImageView close = dialog.findViewById(R.id.closeImageView);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button restartButton = dialog.findViewById(R.id.restartButton);
        // Restart is offered only while favorites still hold data, so an emptied list cannot be
        // restarted.
        restartButton.setVisibility(favoritesManager.isHasData(DataProviderEnum.FAVORITES) ? View.VISIBLE : View.GONE);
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
                // Unlike the exam, the purchase call here gets the "RANDOM_TICKET_RESULT" label.
                controller.buyProAccountUsingGoogle("RANDOM_TICKET_RESULT");
            }
        });

        Button leftAndAnalyzeExeptionsButton = dialog.findViewById(R.id.leftAndAnalyzeExceptionsButton);
        // This button only closes the dialog; it does not open another screen.
        leftAndAnalyzeExeptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView proAccountLabel = dialog.findViewById(R.id.proAccountLabel);
        proAccountLabel.setVisibility(controller.isProAccount() ? View.GONE : View.VISIBLE);

        // Back presses and outside taps cannot close the dialog; one of its buttons must be used.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void updateFavoritesComponents() {
        super.updateFavoritesComponents();

        // Runs after the base update, so this visibility rule is the one that stays in effect.
        restartImageButton.setVisibility(favoritesManager.isHasData(DataProviderEnum.FAVORITES) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getTextToOnBackMessage() {
        return R.string.test_back_alert;
    }
}
