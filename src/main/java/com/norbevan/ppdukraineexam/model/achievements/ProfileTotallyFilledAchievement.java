/*
 * Completes this one-step achievement when the current user's profile is totally filled. countDone
 * becomes 1, otherwise 0, and the profile is checked again on every call.
 */
package com.norbevan.ppdukraineexam.model.achievements;

import com.norbevan.ppdukraineexam.controller.DataControllerHelper;

import org.json.JSONObject;

public class ProfileTotallyFilledAchievement extends Achievement {

    public ProfileTotallyFilledAchievement(JSONObject json) {
        super(json);
    }

    @Override
    public void calculateCountDone() {
        countDone = DataControllerHelper.getUser().isProfileTotallyFilled() ? 1 : 0;
    }

}
