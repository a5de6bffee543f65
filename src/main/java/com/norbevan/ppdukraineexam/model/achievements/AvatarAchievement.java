/*
 * Counts 1 when the current user from DataControllerHelper has a non-empty avatarSrc, and 0 when
 * it is null or empty.
 */
package com.norbevan.ppdukraineexam.model.achievements;

import com.norbevan.ppdukraineexam.controller.DataControllerHelper;

import org.json.JSONObject;

public class AvatarAchievement extends Achievement {

    public AvatarAchievement(JSONObject dbObject) {
        super(dbObject);
    }

    @Override
    public void calculateCountDone() {
        String avatarSrc = DataControllerHelper.getUser().getAvatarSrc();
        countDone = (avatarSrc != null && avatarSrc.length() > 0 ? 1 : 0);
    }
}
