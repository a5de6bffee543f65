/*
 * Runs a learning test over the questions of one section and, when it ends, shows a result dialog
 * for moving to a neighbouring section, returning to the section list or opening the pro-account
 * purchase. loadData picks the section from the controller's "section" communication value, then
 * from a "linkToComment" value, and otherwise from the first entry of DataControllerHelper's
 * section list. It then builds the ticket and state data before handing control to the base class.
 * The chosen section stays in a field, so restart and the previous/next buttons can pass it back
 * through the "section" value when they re-enter the LEARN_SECTION state.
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
import android.widget.Toast;

import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.QuestionsController;
import com.norbevan.ppdukraineexam.controller.SectionsController;
import com.norbevan.ppdukraineexam.controller.TicketsController;
import com.norbevan.ppdukraineexam.controller.ViewStateController;
import com.norbevan.ppdukraineexam.model.LinkToComment;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.model.Section;
import com.norbevan.ppdukraineexam.model.SelectedSection;
import com.norbevan.ppdukraineexam.model.TestTypeEnum;
import com.norbevan.ppdukraineexam.model.TestViewStateData;

public class LearnSectionViewFragment extends TestBaseViewFragment {

    /**
     * Set only in loadData and read by the title updates, the result dialog and restart, so those
     * depend on loadData having run first.
     */
    private SelectedSection section;

    @Override
    protected void loadData(final OnCompletedListener listener) {
        section = (SelectedSection) controller.getCommunicationValue("section");
        if (section == null) {
            linkToComment = (LinkToComment) controller.getCommunicationValue("linkToComment");
            if (linkToComment != null) {
                // A section reached through a comment link always opens without shuffling.
                section = new SelectedSection(linkToComment.getSection(), false);
            }
        }
        if (section == null) {
            // Last fallback; get(0) throws if the section list is empty.
            section = new SelectedSection(DataControllerHelper.getSections().get(0), false);
        }
        ticketData = new TicketsController().createTicket(section);
        // The question count is whatever getUnlockedSize returns for the ticket size, so the test
        // can cover fewer questions than the ticket holds.
        stateData = new TestViewStateData(TestTypeEnum.LEARN_SECTION,
                new QuestionsController().getUnlockedSize(ticketData.getSize()));
        // The result dialog reads the section back from stateData to look up its neighbours.
        stateData.setSection(section);
        // Called last because the base class works with the ticketData and stateData set above.
        super.loadData(listener);
    }

    @Override
    protected ViewStateController.ViewStateEnum getBackState() {
        // The back target is left to the controller, which is given LEARN_SECTION as the current
        // state.
        return controller.getBackState(ViewStateController.ViewStateEnum.LEARN_SECTION);
    }

    @Override
    protected void updateTicketNumberTextView() {
        // Both the ticket-number label and the top info show the section text instead of a ticket
        // number.
        ticketNumberTextView.setText(section.getText());
    }

    @Override
    protected void updateTopInfo() {
        topInfoTextView.setText(section.getText());
    }

    @Override
    protected void showResultView() {
        // The base result view is built first, and the dialog then opens over it.
        super.showResultView();
        //then show dialog
        final Dialog dialog = new Dialog(controller);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //make background transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The animation is set on the window attributes before the content is set and the dialog
        // is shown.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        dialog.setContentView(R.layout.learn_section_result_layout);

        //Close window binding
        ImageView closeImageView = (ImageView) dialog.findViewById(R.id.closeImageView);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button prevSectionButton = (Button) dialog.findViewById(R.id.prevSectionButton);
        // A null result hides the button, so the toast branch in its listener runs only if the
        // button is still clicked while prevSection is null.
        final Section prevSection = new SectionsController().getPrevSection(stateData.getSection());
        prevSectionButton.setVisibility(prevSection == null ? View.GONE : View.VISIBLE);
        prevSectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prevSection != null) {
                    // The neighbour keeps the current shuffle setting, and the value is stored
                    // before setState so the reloaded fragment's loadData finds it.
                    controller.setCommunicationValue("section", new SelectedSection(prevSection, section.isUseShuffle()));
                    controller.setState(ViewStateController.ViewStateEnum.LEARN_SECTION);
                    dialog.dismiss();
                } else {
                    Toast.makeText(controller, R.string.no_more_sections, Toast.LENGTH_LONG).show();
                }
            }
        });

        Button sectionsButton = (Button) dialog.findViewById(R.id.sectionsButton);
        sectionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                controller.setState(ViewStateController.ViewStateEnum.SECTIONS);
            }
        });

        Button leftAndAnalyzeExceptionsButton = (Button) dialog.findViewById(R.id.leftAndAnalyzeExceptionsButton);
        // This button only closes the dialog and leaves the result view of the finished test on
        // screen.
        leftAndAnalyzeExceptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button nextSectionButton = (Button) dialog.findViewById(R.id.nextSectionButton);
        final Section nextSection = new SectionsController().getNextSection(stateData.getSection());
        nextSectionButton.setVisibility(nextSection == null ? View.GONE : View.VISIBLE);
        nextSectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nextSection != null) {
                    controller.setCommunicationValue("section", new SelectedSection(nextSection, section.isUseShuffle()));
                    controller.setState(ViewStateController.ViewStateEnum.LEARN_SECTION);
                    dialog.dismiss();
                } else {
                    Toast.makeText(controller, R.string.no_more_sections, Toast.LENGTH_LONG).show();
                }
            }
        });

        Button proAccountButton = (Button) dialog.findViewById(R.id.proAccountButton);
        // The pro button and its label are hidden for pro accounts and shown for all others.
        proAccountButton.setVisibility(controller.isProAccount() ? View.GONE : View.VISIBLE);
        proAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Each result dialog passes its own fixed label to the purchase call; this one
                // passes LEARN_SECTION_RESULT.
                controller.buyProAccountUsingGoogle("LEARN_SECTION_RESULT");
            }
        });
        TextView proAccountLabel = (TextView) dialog.findViewById(R.id.proAccountLabel);
        proAccountLabel.setVisibility(controller.isProAccount() ? View.GONE : View.VISIBLE);

        // With cancelling off, the back key and outside taps do not close the dialog; only the
        // close icon and the buttons do.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void restart() {
        // Stores the current section again so the reload keeps it instead of falling back to the
        // linked or first section.
        controller.setCommunicationValue("section", section);
        super.restart();
    }

    @Override
    protected int getTextToOnBackMessage() {
        return R.string.test_back_alert;
    }

}
