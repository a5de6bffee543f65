/*
 * Turns one achievement JSON record into the matching Achievement subclass by reading its type
 * field and switching on the enum constant of that exact name. Each of the 18 AchievementTypeEnum
 * constants has a case, and the chosen constructor then reads the remaining keys itself.
 */
package com.norbevan.ppdukraineexam.model.achievements;

import org.json.JSONException;
import org.json.JSONObject;

public class AchievementFactory {

    /**
     * Returns null when the type key is missing, since that JSONException is caught here; a type
     * string with no matching constant makes valueOf throw IllegalArgumentException, which is not
     * caught and reaches the caller.
     */
    public Achievement getAchievement(JSONObject dbObject) {
        Achievement achievement = null;
        try {
            String typeName = dbObject.getString(AchievementKeys.TYPE);
            // valueOf is case-sensitive, so the stored type must match the constant name exactly,
            // e.g. "AVATAR" and not "avatar".
            AchievementTypeEnum type = AchievementTypeEnum.valueOf(typeName);
            // A constant added to the enum without a case here leaves achievement null.
            switch (type) {
                case RUN_EXAM_COUNT:
                    achievement = new RunExamCountAchievement(dbObject);
                    break;
                // The one case whose class name does not follow its constant: random-ticket runs
                // map to RunTwentyCountAchievement.
                case RUN_RANDOM_TICKET_COUNT:
                    achievement = new RunTwentyCountAchievement(dbObject);
                    break;
                case PASSED_EXAM_COUNT:
                    achievement = new PassedExamCountAchievement(dbObject);
                    break;
                case PERFECT_TWENTY_COUNT:
                    achievement = new PerfectTwentyCountAchievement(dbObject);
                    break;
                case PERFECT_EXAM_COUNT:
                    achievement = new PerfectExamCountAchievement(dbObject);
                    break;
                case EXAM_DONE_EX_SEC_BEFORE_END:
                    achievement = new ExamDoneExSecBeforeEndAchievement(dbObject);
                    break;
                case EXAM_DONE_IN_EX_SEC:
                    achievement = new ExamDoneInExSecAchievement(dbObject);
                    break;
                case GOT_EX_OF_ACHIEVEMENTS:
                    achievement = new GotExOfAchievementsAchievement(dbObject);
                    break;
                case SHARE_QUESTIONS:
                    achievement = new ShareQuestionsAchievement(dbObject);
                    break;
                case RATE_QUESTIONS:
                    achievement = new RateQuestionsAchievement(dbObject);
                    break;
                case LINKED_SOCIAL_NETWORKS_COUNT:
                    achievement = new LinkedSocialNetworksCountAchievement(dbObject);
                    break;
                case AVATAR:
                    achievement = new AvatarAchievement(dbObject);
                    break;
                case PROFILE_TOTALLY_FILLED:
                    achievement = new ProfileTotallyFilledAchievement(dbObject);
                    break;
                case WORK_ON_EXCEPTIONS_GREEN_CHAPTER_COUNT:
                    achievement = new WorkOnExceptionsGreenChapterCountAchievement(dbObject);
                    break;
                case ANSWERED_QUESTIONS:
                    achievement = new AnsweredQuestionsAchievement(dbObject);
                    break;
                case TOTAL_TESTING_TIME:
                    achievement = new TotalTestingTimeAchievement(dbObject);
                    break;
                case AVERAGE_EXAM_POINTS:
                    achievement = new AverageExamPointsAchievement(dbObject);
                    break;
                case FLAG_FROM_SERVER:
                    achievement = new FlagFromServerAchievement(dbObject);
                    break;
            }
        } catch (JSONException e) {
            // After printing, achievement is still null and that is what the caller gets.
            e.printStackTrace();
        }
        return achievement;
    }


}
