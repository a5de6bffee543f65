/*
 * Shows the user's statistics screen. Once the activity exists, it looks up its views, shows a
 * loader and asks the shared DataController for user statistics. The success callback fills the
 * text views and two arc progress bars through a UserStatisticsController, attaches click handlers
 * to the detail views, and then hides the loader. Every view field is set only in
 * getComponentsFromLayout, so that lookup has to run before the callback reads any field. The
 * base-class bottom-navigation hook is answered with false.
 */
package com.norbevan.ppdukraineexam.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.controller.DataController;
import com.norbevan.ppdukraineexam.controller.MessageController;
import com.norbevan.ppdukraineexam.controller.UserStatisticsController;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.model.statistics.UserStatistics;
import com.norbevan.ppdukraineexam.view.base.BaseFragment;
import com.norbevan.ppdukraineexam.view.base.progressbar.ArcProgress;

public class UserStatisticsViewFragment extends BaseFragment {

    private ArcProgress averageExamScoreProgress;
    private ArcProgress overallProgressProgress;
    private TextView ratingTextView;
    private TextView academicPerformanceScoreTextView;
    private TextView bestTimeTextView;
    private TextView attemptsPassingExamTextView;
    private TextView successfulAttemptsTextView;
    private TextView attemptsWithoutErrorsTextView;
    private TextView overallTestingTimeTextView;

    private View loaderContainer;

    /**
     * These four views are only click targets for explanation messages, so they are kept as plain
     * View without a TextView cast.
     */
    private View academicPerformanceScoreDetailsTextView;
    private View ratingDetailsTextView;
    private View averageExamScoreDetailsTextView;
    private View overallProgressDetailsTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so no layout params come from the container. The result
        // goes into the inherited view field that getComponentsFromLayout searches.
        view = inflater.inflate(R.layout.user_statistic_view, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This has to run before the data request, because the loader line below and the success
        // callback both use fields assigned here.
        getComponentsFromLayout();

        // The loader stays visible until onSuccess hides it after the views are filled.
        loaderContainer.setVisibility(View.VISIBLE);
        DataController.getInstance().getDataSynchronized(DataProviderEnum.USER_STATISTICS, new OnCompletedListener() {
            @Override
            public void onSuccess(Object object) {
                // The listener delivers a plain Object, and this cast relies on the
                // USER_STATISTICS provider handing back a UserStatistics.
                UserStatistics userStatistics = (UserStatistics) object;
                updateViewComponents(userStatistics);
                // Listeners are attached only after data arrives, so tapping a detail view while
                // loading does nothing.
                addListeners();
                loaderContainer.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void updateBottomNavigationVisibility() {
        controller.setBottomNavigationVisibility(false);
    }

    private void getComponentsFromLayout() {
        academicPerformanceScoreTextView = (TextView) view.findViewById(R.id.academicPerformanceScoreTextView);
        ratingTextView = (TextView) view.findViewById(R.id.ratingTextView);
        averageExamScoreProgress = (ArcProgress) view.findViewById(R.id.averageExamScoreProgress);
        overallProgressProgress = (ArcProgress) view.findViewById(R.id.overallProgressProgress);
        bestTimeTextView = (TextView) view.findViewById(R.id.bestTimeTextView);
        overallTestingTimeTextView = (TextView) view.findViewById(R.id.overallTestingTimeTextView);

        attemptsPassingExamTextView = (TextView) view.findViewById(R.id.attemptsPassingExamTextView);
        successfulAttemptsTextView = (TextView) view.findViewById(R.id.successfulAttemptsTextView);
        attemptsWithoutErrorsTextView = (TextView) view.findViewById(R.id.attemptsWithoutErrorsTextView);

        academicPerformanceScoreDetailsTextView = view.findViewById(R.id.academicPerformanceScoreDetailsTextView);
        ratingDetailsTextView = view.findViewById(R.id.ratingDetailsTextView);
        averageExamScoreDetailsTextView = view.findViewById(R.id.averageExamScoreDetailsTextView);
        overallProgressDetailsTextView = view.findViewById(R.id.overallProgressDetailsTextView);

        loaderContainer = view.findViewById(R.id.loaderContainer);
    }

    /**
     * Wraps the raw statistics in a UserStatisticsController that supplies the formatted strings
     * and numbers. Numeric values get + "" because TextView.setText(int) would treat a bare int as
     * a string resource id.
     */
    private void updateViewComponents(UserStatistics userStatistics) {
        UserStatisticsController statisticsController = new UserStatisticsController(userStatistics);
        academicPerformanceScoreTextView.setText(statisticsController.getAcademicPerformanceScoreInString());
        ratingTextView.setText(statisticsController.getRating() + "");
        averageExamScoreProgress.setProgress(statisticsController.getAverageExamScore());

        bestTimeTextView.setText(statisticsController.getBestTimeExamPassingInString());
        overallTestingTimeTextView.setText(statisticsController.getOverallTestingTimeInString());

        attemptsPassingExamTextView.setText(statisticsController.getExamAttempts() + "");
        successfulAttemptsTextView.setText(statisticsController.getSuccessfulExamAttempts() + "");
        attemptsWithoutErrorsTextView.setText(statisticsController.getSuccessfulExamAttemptsWithoutErrors() + "");

        int progress = statisticsController.getDisplayTotalProgressValue();
        overallProgressProgress.setProgress(progress);

        // Picks the stroke colour from the displayed progress: exactly 100 gives gold, 80 to 99
        // green, 40 to 79 yellow, and anything below 40 red. For example, 79 is yellow and 39 is
        // red.
        int color = progress == 100 ? controller.getColor(R.color.progress_gold) :
                progress > 79 ? controller.getColor(R.color.progress_green) :
                        progress > 39 ? controller.getColor(R.color.progress_yellow) :
                                controller.getColor(R.color.progress_red);
        overallProgressProgress.setFinishedStrokeColor(color);
    }

    /**
     * One MessageController is shared by all four listeners. Each listener shows a fixed string
     * resource using the fragment's context at the time of the click.
     */
    private void addListeners() {
        final MessageController messageController = new MessageController();

        academicPerformanceScoreDetailsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageController.showMessage(getContext(), R.string.academic_performance_score_details);
            }
        });

        ratingDetailsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageController.showMessage(getContext(), R.string.rating_details);
            }
        });

        averageExamScoreDetailsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageController.showMessage(getContext(), R.string.average_exam_score_details);
            }
        });

        overallProgressDetailsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageController.showMessage(getContext(), R.string.overall_progress_details);
            }
        });
    }

}
