/*
 * Runs a test over the user's favorite questions. Loading fetches the favorite ids, builds a
 * ticket from them and sizes the state to that ticket, and only then hands control to the base
 * loadData. When the test ends, a result dialog lets the user close it, restart while favorites
 * remain, or buy a pro account if they do not have one. Going back leads to the education state.
 */
package com.norbevan.ppdukraineexam.view.tests;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.DataController;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.TicketsController;
import com.norbevan.ppdukraineexam.controller.ViewStateController;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.model.TestTypeEnum;
import com.norbevan.ppdukraineexam.model.TestViewStateData;

import java.util.List;

public class FavoritesViewFragment extends TestBaseViewFragment {

    @Override
    protected void loadData(final OnCompletedListener listener) {
        // The base loadData is called only inside this callback, so ticketData and stateData are
        // always set before the base class goes on.
        DataController.getInstance().getDataSynchronized(DataProviderEnum.FAVORITES, new OnCompletedListener() {
            @Override
            public void onSuccess(Object result) {
                List favoriteIds = (List) result;
                ticketData = new TicketsController().createTicket(favoriteIds);
                // The state is sized to the number of favorite questions in the ticket.
                stateData = new TestViewStateData(TestTypeEnum.FAVORITES, ticketData.getSize());
                FavoritesViewFragment.super.loadData(listener);
            }
        });
    }

    @Override
    protected ViewStateController.ViewStateEnum getBackState() {
        return ViewStateController.ViewStateEnum.EDUCATION;
    }


    @Override
    protected void showResultView() {
        super.showResultView();

        // Uses the default dialog theme, so unlike the exam result this dialog is not full-screen.
        final Dialog dialog = new Dialog(controller);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.favorites_result_layout);

        ImageView closeImageView = (ImageView) dialog.findViewById(R.id.closeImageView);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button restartButton = (Button) dialog.findViewById(R.id.restartButton);
        // Restart is offered only while favorites remain, so the test is not restarted over an
        // empty set; the same rule is applied to the toolbar restart button below.
        restartButton.setVisibility(DataControllerHelper.isHasFavorites() ? View.VISIBLE : View.GONE);
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartButtonClicked();
                dialog.dismiss();
            }
        });

        Button proAccountButton = (Button) dialog.findViewById(R.id.proAccountButton);
        proAccountButton.setVisibility(controller.isProAccount() ? View.GONE : View.VISIBLE);
        proAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                controller.buyProAccountUsingGoogle("RANDOM_TICKET_RESULT");
            }
        });

        // This button only closes the dialog and leaves the fragment as it is.
        Button leftAndAnalyzeExceptionsButton = (Button) dialog.findViewById(R.id.leftAndAnalyzeExceptionsButton);
        leftAndAnalyzeExceptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView proAccountLabel = (TextView)dialog.findViewById(R.id.proAccountLabel);
        proAccountLabel.setVisibility(controller.isProAccount() ? View.GONE : View.VISIBLE);

        // Back cannot close the dialog; only its buttons do.
        dialog.setCancelable(false);
        dialog.show();
    }


    @Override
    protected void updateFavoritesComponents() {
        super.updateFavoritesComponents();

        // The favorites check runs again on each update, so the restart button hides as soon as
        // the last favorite is removed.
        restartImageButton.setVisibility(DataControllerHelper.isHasFavorites() ? View.VISIBLE : View.GONE);
    }


    @Override
    protected int getTextToOnBackMessage() {
        return R.string.test_back_alert;
    }
}
