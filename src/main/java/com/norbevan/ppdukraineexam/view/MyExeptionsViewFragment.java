/*
 * Runs a ticket built from the user's wrong answers ("exceptions") in one section, which an
 * earlier screen passes in as the controller value "section". When the run ends, it sends the ids
 * of the questions answered right to the user statistics as done questions. It hides the restart
 * button once every question was answered right. It then shows a result dialog that cannot be
 * cancelled. Going back from this screen, and the dialog's sections button, both lead to
 * MY_EXCEPTIONS_CONTENT.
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
import com.norbevan.ppdukraineexam.controller.UserStatisticsController;
import com.norbevan.ppdukraineexam.controller.ViewStateController.ViewStateEnum;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.ExamingViewStateData;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.model.Section;
import com.norbevan.ppdukraineexam.model.SelectedSection;
import com.norbevan.ppdukraineexam.model.question.QuestionData;
import com.norbevan.ppdukraineexam.model.statistics.UserStatistics;
import com.norbevan.ppdukraineexam.controller.ViewStateController;

import java.util.ArrayList;
import java.util.List;

public class MyExeptionsViewFragment extends TicketEducationViewFragment {

    private Section section;

    @Override
    protected void createTicketData(Bundle savedInstanceState) {
        // The cast needs a Section to have been stored under "section" before this state opens;
        // any other type throws ClassCastException here.
        section = (Section)controller.getCommunicationValue("section");
        ticketData = new TicketsController().getExceptionsTicket(new SelectedSection(section, false));
        // Ticket number -1 marks a run that is not a numbered ticket. The second argument gives
        // the state data the size of this ticket.
        stateData = new ExamingViewStateData(-1, ticketData.getSize());
    }

    @Override
    protected void showResultView() {
        // The base result handling runs first, then the statistics update and the dialog are added
        // on top.
        super.showResultView();

        // update my exeptions
        List<Integer> rightAnswersIds = new ArrayList<>();
        // Only questions answered right count as done; wrong ones stay out of the list.
        for (QuestionData questionData : stateData.getRightAnswersQuestiondata()) {
            rightAnswersIds.add(questionData.getId());
        }
        // A fresh UserStatistics serves as a change set that carries nothing but the done-question
        // ids.
        UserStatistics changes = new UserStatistics();
        new UserStatisticsController(changes).getQuestionsStatistics().setDoneQuestionIdList(rightAnswersIds);
        // The success result is ignored, and this listener overrides no other callback.
        DataController.getInstance().updateDataSynchronized(DataProviderEnum.USER_STATISTICS, changes, new OnCompletedListener() {
            @Override
            public void onSuccess(Object data) {}
        });

        // update visibility of restart button
        updateVisibilityRestartButton();

        final Dialog dialog = new Dialog(controller);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the dialog layout's own shape show instead of the
        // default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.work_on_exceptions_result_layout);

        ImageView closeImageView = (ImageView)dialog.findViewById(R.id.closeImageView);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {dialog.dismiss();}
        });

        Button sectionsButton = (Button)dialog.findViewById(R.id.sectionsButton);
        sectionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                controller.setState(ViewStateEnum.MY_EXCEPTIONS_CONTENT);
            }
        });

        // Only dismisses, so the user stays on the finished ticket to look through the answers.
        Button leftAndAnalyzeExeptionsButton = (Button)dialog.findViewById(R.id.leftAndAnalyzeExceptionsButton);
        leftAndAnalyzeExeptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {dialog.dismiss();}
        });

        Button proAccountButton = (Button)dialog.findViewById(R.id.proAccountButton);
        // Pro accounts never see the upgrade offer; the label below follows the same rule.
        proAccountButton.setVisibility(controller.isProAccount() ? View.GONE : View.VISIBLE);
        proAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The string tells the purchase flow which screen started it.
                controller.buyProAccountUsingGoogle("WORK_ON_EXCEPTIONS_RESULT");
            }
        });

        TextView proAccountLabel = (TextView)dialog.findViewById(R.id.proAccountLabel);
        proAccountLabel.setVisibility(controller.isProAccount() ? View.GONE : View.VISIBLE);

        // The dialog cannot be closed by Back or an outside touch, only by one of its buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected ViewStateController.ViewStateEnum getBackState() {
        return ViewStateController.ViewStateEnum.MY_EXCEPTIONS_CONTENT;
    }

    /**
     * Hides the button only when every question was answered right. For example, 5 questions with
     * 5 right hides it, and 4 right leaves it as it was; it is never shown again here.
     */
    private void updateVisibilityRestartButton(){
        if (ticketData.getSize() == stateData.getAmountRightAnswers()){
            restartImageButton.setVisibility(View.GONE);
        }
    }
}
