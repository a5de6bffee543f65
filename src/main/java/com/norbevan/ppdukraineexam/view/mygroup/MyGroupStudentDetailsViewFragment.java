/*
 * Shows one group member's statistics on a details screen. Once the activity is created, it looks
 * up its child views, takes the student record stored under "my_group_student" in the controller,
 * fills the views from that record, and wires three "details" views to show explanatory messages.
 * The lookup must run first, because updateViewComponents and addListeners dereference the fields
 * it sets. Bottom navigation is hidden while this screen is shown.
 */
package com.norbevan.ppdukraineexam.view.mygroup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.MessageController;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;
import com.norbevan.ppdukraineexam.view.base.progressbar.ArcProgress;
import com.norbevan.ppdukraineexam.web.model.mygroup.MyGroupStudentWebData;

public class MyGroupStudentDetailsViewFragment extends BaseFragment {

    private TextView lastVisitTextView;
    private TextView categoryTextView;

    private View statusEducationView;

    private ImageView avatarImageView;
    private TextView fioTextView;
    private TextView totalQuestionCountTextView;
    private TextView rightAnswerCountTextView;
    private TextView errorAnswerCountTextView;
    private TextView answeredQuestionCountTextView;

    private TextView academicPerformanceScoreTextView;
    private ArcProgress overallProgressProgress;
    private TextView bestTimeTextView;
    private TextView overallTestingTimeTextView;
    private TextView attemptsPassingExamTextView;
    private TextView successfulAttemptsTextView;
    private ImageView accountTypeImageView;

    private View accountTypeDetailsTextView;
    private View totalAnsweredQuestionCountDetailsTextView;
    private View academicPerformanceScoreDetailsTextView;
    private View overallProgressDetailsTextView;

    private MyGroupStudentWebData studentData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout_* attributes on the root are not applied. The
        // result goes into the inherited view field, which getComponentsFromLayout searches.
        view = inflater.inflate(R.layout.my_group_student_view, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getComponentsFromLayout();
        // Read from the controller's shared store rather than from fragment arguments. If nothing
        // was stored, the value is null and updateViewComponents leaves the layout's default
        // contents in place.
        studentData = (MyGroupStudentWebData) controller.getCommunicationValue("my_group_student");
        updateViewComponents();
        addListeners();
    }

    @Override
    protected void updateBottomNavigationVisibility() {
        controller.setBottomNavigationVisibility(false);
    }

    private void getComponentsFromLayout() {
        categoryTextView = view.findViewById(R.id.categoryTextView);
        lastVisitTextView = view.findViewById(R.id.lastVisitTextView);
        statusEducationView = view.findViewById(R.id.statusEducationView);
        accountTypeImageView = view.findViewById(R.id.accountTypeImageView);

        accountTypeDetailsTextView = view.findViewById(R.id.accountTypeDetailsTextView);
        totalAnsweredQuestionCountDetailsTextView = view.findViewById(R.id.totalAnsweredQuestionCountDetailsTextView);

        answeredQuestionCountTextView = view.findViewById(R.id.answeredQuestionCountTextView);
        totalQuestionCountTextView = view.findViewById(R.id.totalQuestionCountTextView);
        rightAnswerCountTextView = view.findViewById(R.id.rightAnswerCountTextView);
        errorAnswerCountTextView = view.findViewById(R.id.errorAnswerCountTextView);

        fioTextView = view.findViewById(R.id.fioTextView);
        avatarImageView = view.findViewById(R.id.avatarImageView);

        academicPerformanceScoreTextView = view.findViewById(R.id.academicPerformanceScoreTextView);
        overallProgressProgress = view.findViewById(R.id.overallProgressProgress);
        bestTimeTextView = view.findViewById(R.id.bestTimeTextView);
        overallTestingTimeTextView = view.findViewById(R.id.overallTestingTimeTextView);
        attemptsPassingExamTextView = view.findViewById(R.id.attemptsPassingExamTextView);
        successfulAttemptsTextView = view.findViewById(R.id.successfulAttemptsTextView);

        academicPerformanceScoreDetailsTextView = view.findViewById(R.id.academicPerformanceScoreDetailsTextView);
        overallProgressDetailsTextView = view.findViewById(R.id.overallProgressDetailsTextView);
    }

    private void updateViewComponents() {
        // Every field update is guarded by this one check, so a missing record leaves all views
        // untouched.
        if (studentData != null) {
            academicPerformanceScoreTextView.setText(String.format("%.02f", studentData.getAcademicPerformanceScore()));
            bestTimeTextView.setText(studentData.getBestTimeExamPassingInString());
            overallTestingTimeTextView.setText(studentData.getOverallTestingTimeInString());
            // Concatenating with an empty string passes a String to setText, so the numeric count
            // is never taken as a string resource id. The same holds for the counts below.
            attemptsPassingExamTextView.setText("" + studentData.getExamAttempts());
            successfulAttemptsTextView.setText("" + studentData.getSuccessfulExamAttempts());

            // Truncated, not rounded: a progress of 0.799 gives 79. The arc and the status dot
            // below both use this integer.
            int progress = (int) (studentData.getProgress() * 100);
            overallProgressProgress.setProgress(progress);
            // Thresholds for the arc colour: exactly 100 is gold, 80 to 99 green, 40 to 79 yellow,
            // below 40 red. For example, 79 gives yellow and 80 gives green.
            int color = progress == 100 ? controller.getColor(R.color.progress_gold) : progress > 79 ?
                    controller.getColor(R.color.progress_green) : progress > 39 ?
                    controller.getColor(R.color.progress_yellow) : controller.getColor(R.color.progress_red);
            overallProgressProgress.setFinishedStrokeColor(color);

            categoryTextView.setText(studentData.getCategory());
            fioTextView.setText(studentData.getName());

            String url = studentData.getAvatar();
            // There is no else branch, so an empty or null URL keeps whatever image the layout
            // defines.
            if (url != null && url.length() > 0) {
                Picasso.get()
                        .load(url)
                        .into(avatarImageView);
            }

            lastVisitTextView.setText(studentData.getLastVisit());

            // Uses different cut-offs from the arc: below 30 is red, above 70 green, 30 to 70
            // yellow. A progress of 75 therefore shows a green dot beside a yellow arc.
            statusEducationView.setBackgroundResource(progress < 30 ? R.drawable.circle_red : progress > 70 ?
                    R.drawable.circle_green : R.drawable.circle_yellow);

            accountTypeImageView.setImageResource(
                    studentData.isHasProAccount() ? R.drawable.pro_account_activated : R.drawable.pro_account_disabled);

            answeredQuestionCountTextView.setText("" + studentData.getAnsweredQuestionCount());
            totalQuestionCountTextView.setText("" + studentData.getTotalQuestionCount());
            rightAnswerCountTextView.setText("" + studentData.getRightAnswerCount());
            errorAnswerCountTextView.setText("" + studentData.getErrorAnswerCount());
        }
    }

    private void addListeners() {
        // One controller instance is shared by all three click listeners, which capture it.
        MessageController messageController = new MessageController();

        academicPerformanceScoreDetailsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getContext() is evaluated when the click happens, not when the listener is
                // created.
                messageController.showMessage(getContext(), R.string.academic_performance_score_details);
            }
        });

        overallProgressDetailsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageController.showMessage(getContext(), R.string.overall_progress_details);
            }
        });

        totalAnsweredQuestionCountDetailsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageController.showMessage(getContext(), R.string.total_answered_question_count_details);
            }
        });
    }
}
