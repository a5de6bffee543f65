/*
 * Static shortcuts over the shared DataController: each getter reads one data type's local value
 * and casts it to the type the caller expects, while a few methods save or test data. A cast fails
 * at run time if a provider stores a different type.
 */
package com.norbevan.ppdukraineexam.controller;

import com.norbevan.ppdukraineexam.model.CategoryEnum;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.LanguageEnum;
import com.norbevan.ppdukraineexam.model.Region;
import com.norbevan.ppdukraineexam.model.Section;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.model.achievements.Achievement;
import com.norbevan.ppdukraineexam.model.achievements.AchievementStatusEnum;
import com.norbevan.ppdukraineexam.model.localproperties.LocalProperties;
import com.norbevan.ppdukraineexam.model.question.QuestionBankTypeEnum;
import com.norbevan.ppdukraineexam.model.question.QuestionData;
import com.norbevan.ppdukraineexam.model.statistics.UserStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataControllerHelper {

    public static List<CategoryEnum> getUserQuestionsCategories() {
        // The unchecked cast is not verified element by element, so a wrong element type would
        // surface only where the list is used.
        return (List<CategoryEnum>) DataController.getInstance().getDataFromLocal(DataProviderEnum.USER_QUESTIONS_CATEGORIES);
    }

    public static Map<String, List<String>> getExamSectionsForQuestions() {
        return (Map<String, List<String>>) DataController.getInstance().getDataFromLocal(DataProviderEnum.EXAM_SECTIONS_FOR_QUESTIONS);
    }

    public static LanguageEnum getLocale() {
        return (LanguageEnum) DataController.getInstance().getDataFromLocal(DataProviderEnum.LOCALE);
    }

    public static UserStatistics getUserStatistics() {
        return (UserStatistics) DataController.getInstance().getDataFromLocal(DataProviderEnum.USER_STATISTICS);
    }

    public static List<Section> getSections() {
        return (List<Section>) DataController.getInstance().getDataFromLocal(DataProviderEnum.SECTIONS);
    }

    public static List<QuestionData> getQuestions() {
        return (List<QuestionData>) DataController.getInstance().getDataFromLocal(DataProviderEnum.QUESTIONS);
    }

    public static List<Region> getRegions() {
        return (List<Region>) DataController.getInstance().getDataFromLocal(DataProviderEnum.REGIONS);
    }

    /**
     * Many controller paths call isAuthorized on this result, so the user provider is expected to
     * return a non-null User.
     */
    public static User getUser() {
        return (User) DataController.getInstance().getDataFromLocal(DataProviderEnum.USER) ;
    }

    public static boolean saveUser(User user) {
        return DataController.getInstance().saveDataToLocal(DataProviderEnum.USER, user);
    }

    public static boolean isHasFavorites() {
        return DataController.getInstance().isHasData(DataProviderEnum.FAVORITES);
    }

    /**
     * Returns achievements that are active, plus inactive ones that already have any status entry,
     * in the stored order; for example an inactive achievement with a recorded status is still
     * listed.
     */
    public static List<Achievement> getAchievementList() {
        HashMap<String, AchievementStatusEnum> status = getAchievementStatusMap();
        List<Achievement> achievements = new ArrayList<>();
        for (Achievement achievement : (List<Achievement>) DataController.getInstance().getDataFromLocal(DataProviderEnum.ACHIEVEMENTS)) {
            // Status is looked up by achievement id; the status map is read once before the loop,
            // not once per achievement.
            if (achievement.isActive() || status.get(achievement.getId()) != null) {
                achievements.add(achievement);
            }
        }
        return achievements;
    }

    public static HashMap<String, AchievementStatusEnum> getAchievementStatusMap() {
        return (HashMap<String, AchievementStatusEnum>) DataController.getInstance().getDataFromLocal(DataProviderEnum.ACHIEVEMENT_STATISTICS);
    }

    public static LocalProperties getLocalProperties() {
        return (LocalProperties) DataController.getInstance().getDataFromLocal(DataProviderEnum.LOCAL_PROPERTIES);
    }

    /**
     * Goes through updateDataOnLocal, so listeners for LOCAL_PROPERTIES are notified on success
     * and nothing is sent to the server.
     */
    public static void saveLocalProperties(LocalProperties localProperties) {
        DataController.getInstance().updateDataOnLocal(DataProviderEnum.LOCAL_PROPERTIES, localProperties);
    }

    public static QuestionBankTypeEnum getQuestionBankType() {
        return (QuestionBankTypeEnum) DataController.getInstance().getDataFromLocal(DataProviderEnum.QUESTION_BANK_TYPE);
    }

    public static int getQuestionBankLastUpdateTime() {
        // The stored value must be a non-null Integer, since it is unboxed to int here.
        return (Integer) DataController.getInstance().getDataFromLocal(DataProviderEnum.QUESTION_BANK_LAST_UPDATE_TIME);
    }

}
