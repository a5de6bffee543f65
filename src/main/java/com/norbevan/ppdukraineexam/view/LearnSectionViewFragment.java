/*
 * Runs a learning session over the questions of a single section, reusing the ticket-learning
 * screen and changing only its data, labels, back target and result dialog. createTicketData
 * builds the ticket and run state from the Section stored under "section". showResultView then
 * opens a modal dialog for moving to the previous or next section, the section list, a pro
 * purchase, or staying to review mistakes. Section moves store the chosen Section under "section"
 * again and re-enter LEARN_SECTION, so the same createTicketData path runs for it.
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
import android.widget.Toast;

import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.QuestionsController;
import com.norbevan.ppdukraineexam.controller.SectionsController;
import com.norbevan.ppdukraineexam.controller.TicketsController;
import com.norbevan.ppdukraineexam.controller.ViewStateController.ViewStateEnum;
import com.norbevan.ppdukraineexam.model.ExamingViewStateData;
import com.norbevan.ppdukraineexam.model.Section;
import com.norbevan.ppdukraineexam.model.SelectedSection;
import com.norbevan.ppdukraineexam.controller.ViewStateController;

public class LearnSectionViewFragment extends TicketEducationViewFragment {
    /**
     * Section being learned; the two title methods and the result dialog read it.
     */
    private Section section;

    @Override
    protected void createTicketData(Bundle savedInstanceState) {
        // Must be set by the caller before switching to LEARN_SECTION; both the section list and
        // the result screens store it under this key.
        section = (Section) controller.getCommunicationValue("section");

        // Builds the question ticket from this section alone, wrapped in a SelectedSection with
        // false as its second argument.
        ticketData = new TicketsController().createTicket(new SelectedSection(section, false));
        // The total handed to ExamingViewStateData is limited by what QuestionsController reports
        // as unlocked for the ticket's size.
        stateData = new ExamingViewStateData(-1, new QuestionsController().getUnlockedSize(ticketData.getSize()));
        // Stored on the run state so the result dialog here and the result screen can look up
        // neighbouring sections from it.
        stateData.setSection(section);
    }

    @Override
    protected ViewStateController.ViewStateEnum getBackState() {
        return ViewStateController.ViewStateEnum.SECTIONS;
    }

    @Override
    protected void updateTicketNumberTextView() {
        // The ticket-number slot shows the section text, since the ticket here is a section rather
        // than a numbered ticket.
        ticketNumberTextView.setText(section.getText());
    }

    @Override
    protected void updateTopInfo() {
        topInfoTextView.setText(section.getText());
    }

    @Override
    protected void showResultView() {
        // The parent's result handling runs first; the dialog below is added on top of it.
        super.showResultView();

        final Dialog dialog = new Dialog(controller);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Uses the DialogAnimation style for the dialog's enter and exit transitions.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.learn_section_result_layout);

        ImageView closeImageView = dialog.findViewById(R.id.closeImageView);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //PREV SECTION
        Button prevSectionButton = dialog.findViewById(R.id.prevSectionButton);
        // Neighbours are looked up once, when the dialog is built, and the click handlers capture
        // that result.
        final Section prevSection = new SectionsController().getPrevSection(stateData.getSection());
        // Hidden when there is no previous section, so the button only shows when it can navigate.
        prevSectionButton.setVisibility(prevSection == null ? View.GONE : View.VISIBLE);
        prevSectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prevSection != null) {
                    // Re-enters LEARN_SECTION with the new section, which makes createTicketData
                    // build a fresh ticket for it.
                    controller.setCommunicationValue("section", prevSection);
                    controller.setState(ViewStateEnum.LEARN_SECTION);
                    dialog.dismiss();
                } else {
                    Toast.makeText(controller, R.string.no_more_sections, Toast.LENGTH_LONG).show();
                }
            }
        });

        //SECTIONS
        Button sectionsButton = dialog.findViewById(R.id.sectionsButton);
        sectionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                controller.setState(ViewStateEnum.SECTIONS);
            }
        });

        //STAY AND ANALYZE MISTAKES
        Button leftAndAnalyzeExceptionsButton = dialog.findViewById(R.id.leftAndAnalyzeExceptionsButton);
        leftAndAnalyzeExceptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the dialog, leaving the finished run on screen for review.
                dialog.dismiss();
            }
        });

        //NEXT SECTION
        Button nextSectionButton = dialog.findViewById(R.id.nextSectionButton);
        final Section nextSection = new SectionsController().getNextSection(stateData.getSection());
        nextSectionButton.setVisibility(nextSection == null ? View.GONE : View.VISIBLE);
        nextSectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nextSection != null) {
                    controller.setCommunicationValue("section", nextSection);
                    controller.setState(ViewStateEnum.LEARN_SECTION);
                    dialog.dismiss();
                } else {
                    Toast.makeText(controller, R.string.no_more_sections, Toast.LENGTH_LONG).show();
                }
            }
        });

        //GET PRO ACCOUNT
        Button proAccountButton = dialog.findViewById(R.id.proAccountButton);
        // Shown only to users without a pro account; the label below follows the same check.
        proAccountButton.setVisibility(controller.isProAccount() ? View.GONE : View.VISIBLE);
        proAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Passes a tag naming this screen as the place the purchase began.
                controller.buyProAccountUsingGoogle("LEARN_SECTION_RESULT");
            }
        });

        TextView proAccountLabel = dialog.findViewById(R.id.proAccountLabel);
        proAccountLabel.setVisibility(controller.isProAccount() ? View.GONE : View.VISIBLE);

        // Not cancelable, so back presses and outside taps never close it; only the close icon or
        // a button can.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected int getTextToOnBackMessage() {
        return R.string.test_back_alert;
    }
}
