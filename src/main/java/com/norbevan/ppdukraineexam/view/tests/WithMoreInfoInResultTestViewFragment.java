/*
 * Base for tests whose result shows extra information: overall rating positions before and after
 * the test, rating points earned and achievements earned. useDeltaStatistics parses the
 * "before:after" position string, goes through the achievement list to collect newly done and not
 * yet watched achievements, and sends their status changes through DataController. It then calls
 * finishCalculation, which computes the earned rating and calls the finish listener. Subclasses
 * read the protected fields when building their result view.
 */
package com.norbevan.ppdukraineexam.view.tests;

import android.os.Bundle;

import com.norbevan.ppdukraineexam.controller.DataController;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.SessionController;
import com.norbevan.ppdukraineexam.controller.UserStatisticsController;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.model.OnFinishListener;
import com.norbevan.ppdukraineexam.model.achievements.Achievement;
import com.norbevan.ppdukraineexam.model.achievements.AchievementStatusEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class WithMoreInfoInResultTestViewFragment extends TestBaseViewFragment {

    /**
     * Both positions stay 0 when the position string cannot be parsed, and a result view can treat
     * 0 as unknown.
     */
    protected int ratingPositionBeforeTest;
    protected int ratingPositionAfterTest;
    protected int earnedRating;
    protected List<Achievement> earnedAchievements;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here so size() works even before useDeltaStatistics fills the list.
        earnedAchievements = new ArrayList<>();
    }

    /**
     *  Called to calculate:
     *  earned rating for this result
     *  achievements that user earned
     */
    @Override
    protected void useDeltaStatistics(final int ratingBeforeTest, String ratingPositions, final OnFinishListener finishListener) {
        //format: position before test:position after test
        if (ratingPositions != null) {
            try {
                // For "120:100" this gives 120 before and 100 after; with no colon, positions[1]
                // throws and both are reset to 0. A null string leaves both values unchanged.
                String positions[] = ratingPositions.split(":");
                ratingPositionBeforeTest = Integer.parseInt(positions[0]);
                ratingPositionAfterTest = Integer.parseInt(positions[1]);
            } catch (Exception e) {
                ratingPositionBeforeTest = 0;
                ratingPositionAfterTest = 0;
            }
        }

        final Map achievementsToUpdate = new HashMap<>();

        //Calculate here achievements and earned them
        earnedAchievements = new ArrayList<>();
        // When every question was answered, achievements are shown on the result, so they are
        // marked WATCHED at once; otherwise new ones are only marked DONE.
        boolean showAchievementsOnResultLayout = stateData.isAllQuestionsAnswered();
        for (Achievement achievement : DataControllerHelper.getAchievementList()) {
            achievement.setup();
            //set achievement if it is done now
            if (achievement.getStatus() == null && achievement.isDone()) {
                earnedAchievements.add(achievement);
                achievementsToUpdate.put(achievement.getId(),
                        showAchievementsOnResultLayout ? AchievementStatusEnum.WATCHED : AchievementStatusEnum.DONE);
            } else if (achievement.getStatus() == AchievementStatusEnum.DONE) {
                // Achievements earned earlier but still DONE are listed again, and become WATCHED
                // only when the result will show them.
                earnedAchievements.add(achievement);
                if (showAchievementsOnResultLayout) {
                    achievementsToUpdate.put(achievement.getId(), AchievementStatusEnum.WATCHED);
                }
            }
        }

        // The update call is made only when at least one status changed.
        if (achievementsToUpdate.size() > 0) {
            // send achievements to update achievement statistics
            DataController.getInstance().updateDataSynchronized(DataProviderEnum.ACHIEVEMENT_STATISTICS,
                    achievementsToUpdate,
                    new OnCompletedListener() {
                        @Override
                        public void onSuccess(Object result) {
                            finishCalculation(ratingBeforeTest, finishListener);
                        }

                        @Override
                        public void onFailed(String errorMessage) {
                            // On failure, finishCalculation runs only when checkSessionValid
                            // returns true; otherwise finishListener is not called from this path.
                            if (new SessionController().checkSessionValid(errorMessage)) {
                                finishCalculation(ratingBeforeTest, finishListener);
                            }
                        }
                    }
            );
        } else {
            finishCalculation(ratingBeforeTest, finishListener);
        }
    }

    private void finishCalculation(int ratingBeforeTest, OnFinishListener finishListener) {
        //now calculate earned rating
        earnedRating = Math.max(0, new UserStatisticsController().getRating() - ratingBeforeTest);
        // The listener gets no data; callers read the fields set above.
        finishListener.onFinish(null, null);
    }

    @Override
    protected boolean isNeedShowDeltaRatingPosition() {
        // The position change is shown only for a test answered in full, the same condition that
        // marks achievements as watched.
        return stateData.isAllQuestionsAnswered();
    }
}
