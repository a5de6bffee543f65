/*
 * Shows the summary after a round of working on mistakes. onCreateView takes the
 * ExamingViewStateData stored under "stateData" in the controller's communication values and finds
 * the views. onActivityCreated fills them and wires the OK button, which returns to the EDUCATION
 * state. The screen shows the counts of answers, right answers and errors, plus an explanation
 * built from the work_mistakes string.
 */
package com.norbevan.ppdukraineexam.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.ViewStateController.ViewStateEnum;
import com.norbevan.ppdukraineexam.model.ExamingViewStateData;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;

public class ExeptionWorkResultViewFragment extends BaseFragment {

    private static int MIN_ANSWERS_TO_SHOW_ADS = 8;

    private TextView questionsTextView, rightTextView, errorTextView, explainTextView;
    private Button okButton;

    private ExamingViewStateData stateData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The stored value must be an ExamingViewStateData because it is cast here; it is read now
        // so it is ready before updateComponents runs.
        stateData = (ExamingViewStateData) controller.getCommunicationValue("stateData");

        View view = inflater.inflate(R.layout.work_on_exeptions, null);

        questionsTextView = view.findViewById(R.id.questionsTextView);
        rightTextView = view.findViewById(R.id.rightTextView);
        errorTextView = view.findViewById(R.id.errorTextView);
        explainTextView = view.findViewById(R.id.explainTextView);
        okButton = view.findViewById(R.id.okButton);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        updateComponents();
        addListeners();
    }

    private void addListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.setState(ViewStateEnum.EDUCATION);
            }
        });
    }

    private void updateComponents() {
        int amountAnswers = stateData.getAmountAnswers();
        int amountRightAnwsers = stateData.getAmountRightAnswers();
        int amountErrors = stateData.getAmountErrors();
        int tottalAnswers = stateData.getTottalAnswers();
        // The number of questions not answered right out of the total; for example, 20 total and
        // 15 right give 5.
        int differentInAnswers = tottalAnswers - amountRightAnwsers;
        String worksOfMistakes = controller.getResources().getString(R.string.work_mistakes);
        // work_mistakes receives, in order, the total, the answers, the right answers, the errors
        // and that difference, so its placeholders must follow this order.
        String explain = String.format(worksOfMistakes, tottalAnswers, amountAnswers, amountRightAnwsers, amountErrors, differentInAnswers);

        questionsTextView.setText("" + amountAnswers);
        rightTextView.setText("" + amountRightAnwsers);
        errorTextView.setText("" + amountErrors);
        explainTextView.setText(explain);
    }

    @Override
    protected void clearFields() {

    }
}
