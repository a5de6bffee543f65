/*
 * Sets countDone to 1 or 0 depending on how many of all available achievements are done, counted
 * through a new AchievementsController on each call.
 */
package com.norbevan.ppdukraineexam.model.achievements;

import com.norbevan.ppdukraineexam.controller.AchievementsController;

import org.json.JSONObject;

public class GotExOfAchievementsAchievement extends Achievement {

    public GotExOfAchievementsAchievement(JSONObject json) {
        super(json);
    }

    @Override
    public void calculateCountDone() {
        AchievementsController achievementsController = new AchievementsController();
        int availableAchievements = achievementsController.getAllAvailableAchievements().size();
        int doneAchievements = achievementsController.getAllDoneAchievements().size();
        // Points pick the share needed: 10000 needs all, 5000 half and 2000 a third. For example,
        // 10 of 30 done passes 2000 (10*3 is not below 30) but not 5000. Any other points value
        // leaves countDone unchanged.
        if (points == 10000) {
            countDone = doneAchievements < availableAchievements ? 0 : 1;
        } else if (points == 5000) {
            countDone = doneAchievements * 2 < availableAchievements ? 0 : 1;
        } else if (points == 2000) {
            countDone = doneAchievements * 3 < availableAchievements ? 0 : 1;
        }
    }

}
