/*
 * Runs a test over the question set that TicketsController.getExceptionsTicket builds for a
 * section, and shows a result dialog when it ends. The section comes from the controller's
 * "section" communication value or else from SectionsController.getSection(1). The question count
 * is the full ticket size. After the result, the restart button is hidden if every question was
 * answered correctly, and restart stores the section back so the reload uses the same one.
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
import com.norbevan.ppdukraineexam.controller.SectionsController;
import com.norbevan.ppdukraineexam.controller.TicketsController;
import com.norbevan.ppdukraineexam.controller.ViewStateController;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.model.SelectedSection;
import com.norbevan.ppdukraineexam.model.TestTypeEnum;
import com.norbevan.ppdukraineexam.model.TestViewStateData;

public class MyExceptionsViewFragment extends TestBaseViewFragment {

    /**
     * Read by restart so the next loadData gets the same section.
     */
    private SelectedSection section;

    @Override
    protected void loadData(final OnCompletedListener listener) {
        section = (SelectedSection) controller.getCommunicationValue("section");
        if (section == null) {
            // Fallback when no section was passed in; the wrapper is built with shuffling off.
            section = new SelectedSection(new SectionsController().getSection(1), false);
        }
        ticketData = new TicketsController().getExceptionsTicket(section);
        // Unlike the learning test, the whole ticket size is used as the question count.
        stateData = new TestViewStateData(TestTypeEnum.MY_EXCEPTIONS, ticketData.getSize());
        super.loadData(listener);
    }

    @Override
    protected void showResultView() {
        super.showResultView();

        // Runs after the base result view has been built, before the dialog opens.
        updateVisibilityRestartButton();

        //then show dialog
        final Dialog dialog = new Dialog(controller);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //make background transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        dialog.setContentView(R.layout.work_on_exceptions_result_layout);

        //Close window binding
        ImageView closeImageView = (ImageView) dialog.findViewById(R.id.closeImageView);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button sectionsButton = (Button) dialog.findViewById(R.id.sectionsButton);
        sectionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Both this button and the back action lead to MY_EXCEPTIONS_CONTENT.
                controller.setState(ViewStateController.ViewStateEnum.MY_EXCEPTIONS_CONTENT);
            }
        });

        Button leftAndAnalyzeExceptionsButton = (Button) dialog.findViewById(R.id.leftAndAnalyzeExceptionsButton);
        // Only closes the dialog, leaving the finished test's result on screen.
        leftAndAnalyzeExceptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                controller.buyProAccountUsingGoogle("WORK_ON_EXCEPTIONS_RESULT");
            }
        });
        TextView proAccountLabel = (TextView) dialog.findViewById(R.id.proAccountLabel);
        proAccountLabel.setVisibility(controller.isProAccount() ? View.GONE : View.VISIBLE);

        // Only the close icon and buttons can close the dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected ViewStateController.ViewStateEnum getBackState() {
        return ViewStateController.ViewStateEnum.MY_EXCEPTIONS_CONTENT;
    }

    private void updateVisibilityRestartButton() {
        // For example, 12 questions with 12 right answers hides the button, while 11 right answers
        // leaves it as it was; this method never makes it visible.
        if (ticketData.getSize() == stateData.getAmountRightAnswers()) {
            restartImageButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void restart() {
        // Passes the current section back before the base restart reloads the test.
        controller.setCommunicationValue("section", section);
        super.restart();
    }
}
