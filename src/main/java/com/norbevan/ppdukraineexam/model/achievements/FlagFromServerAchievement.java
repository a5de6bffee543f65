/*
 * Never counts progress, so isDone turns true only through a status stored for its id or a
 * countToDone of 0 or less.
 */
package com.norbevan.ppdukraineexam.model.achievements;

import org.json.JSONObject;

public class FlagFromServerAchievement extends Achievement {

    public FlagFromServerAchievement(JSONObject dbObject) {
        super(dbObject);
    }

    @Override
    public void calculateCountDone() {
        this.countDone = 0;
    }

    @Override
    public String getProgressString() {
        return "0/1";
    }
}
