/*
 * Counts the chapters that are green in work-on-exceptions statistics. One achievement id turns
 * that count into a pass/fail check against all sections; every other id uses the raw count.
 */
package com.norbevan.ppdukraineexam.model.achievements;

import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.SectionStatisticsController;

import org.json.JSONObject;

public class WorkOnExceptionsGreenChapterCountAchievement extends Achievement {

    public WorkOnExceptionsGreenChapterCountAchievement(JSONObject json) {
        super(json);
    }

    @Override
    public String getProgressString() {
        return countDone + "/" + countToDone;
    }

    @Override
    public void calculateCountDone() {
        int workOnExceptionsGreenChapterCount = new SectionStatisticsController().getWorkOnExceptionsGreenChapterCount();
        // For wob-all-green-chapter, countDone is 1 only when the green count reaches the number
        // of sections: 12 green of 12 sections gives 1, while 11 gives 0.
        if (id.equals("wob-all-green-chapter")) {
            countDone = workOnExceptionsGreenChapterCount >= DataControllerHelper.getSections().size() ? 1 : 0;
        } else {
            countDone = workOnExceptionsGreenChapterCount;
        }
    }

}
