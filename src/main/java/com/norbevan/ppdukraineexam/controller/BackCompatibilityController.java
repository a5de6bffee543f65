/*
 * Reads data saved in an older storage format and converts it to the current models. It builds a
 * user from SecureStorage keys, favorites from FavoritesManager, and per-question done and error
 * lists from a saved UserStatistic file. Each method returns new objects without saving them. The
 * favorites and statistics paths need MainActivity.getInstance() to return a usable context.
 */
package com.norbevan.ppdukraineexam.controller;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.backcompatibility.stage1.FavoritesManager;
import com.norbevan.ppdukraineexam.backcompatibility.stage1.FileManager;
import com.norbevan.ppdukraineexam.model.FavoritesDataChanges;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.model.UserStatistic;
import com.norbevan.ppdukraineexam.model.question.QuestionData;
import com.norbevan.ppdukraineexam.model.statistics.QuestionsStatistics;
import com.norbevan.ppdukraineexam.model.statistics.UserStatistics;
import com.norbevan.ppdukraineexam.storage.local.SecureStorage;

import java.util.ArrayList;
import java.util.List;

public class BackCompatibilityController {

    public BackCompatibilityController() {

    }

    /**
     * Missing keys fall back to null strings, 0 for the pro status end date and false for the
     * social flag, so a device without old data yields a User holding only these defaults.
     */
    public User restoreUser() {
        SecureStorage restoreStorage = new SecureStorage("storage");
        String email = restoreStorage.loadString("EMAIL_KEY", null);
        String password = restoreStorage.loadString("PASSWORD_KEY", null);
        String deviceId = restoreStorage.loadString("DEVICE_ID_KEY", null);
        long proStatusEndDate = restoreStorage.loadLong("PRO_STATUS_END_DATE_KEY", 0L);
        boolean isFromSocial = restoreStorage.loadBoolean("IS_SOCIAL_KEY", false);
        final User oldUser = new User();
        oldUser.setEmail(email);
        oldUser.setPassword(password);
        oldUser.setDeviceId(deviceId);
        oldUser.setProStatusEndDate(proStatusEndDate);
        oldUser.setIsFromSocial(isFromSocial);
        return oldUser;
    }

    public List<FavoritesDataChanges> restoreFavorites() {
        List<FavoritesDataChanges> list = new ArrayList<>();
        FavoritesManager favoritesManager = new FavoritesManager(MainActivity.getInstance());
        // Every stored id becomes a change that marks that question as a favorite (true).
        for (Integer id : favoritesManager.getData()){
            list.add(new FavoritesDataChanges(id, true));
        }
        return list;
    }

    public UserStatistics restoreUserStatistics() {
        UserStatistic oldStatistics = (UserStatistic) FileManager.loadObject(MainActivity.getInstance(), FileManager.STATISTIC, new UserStatistic());
        UserStatistics userStatistics = new UserStatistics();
        UserStatisticsController controller = new UserStatisticsController(userStatistics);
        // qStatistics comes from a controller wrapping the new userStatistics, and the lists built
        // below are set on it before userStatistics is returned.
        QuestionsStatistics qStatistics = controller.getQuestionsStatistics();
        List<Integer> doneQList = new ArrayList<>();
        List<Integer> errorQList = new ArrayList<>();
        List<QuestionData> questions = DataControllerHelper.getQuestions();
        // Only questions in the current question list are migrated, so old entries for other ids
        // are dropped. Done takes priority, so each question lands in at most one list: done goes
        // to the done list, answered but not done goes to errors, and never answered goes to
        // neither.
        for (QuestionData question : questions){
            int id = question.getId();
            if (oldStatistics.isDone(id)) {
                doneQList.add(id);
            } else if (oldStatistics.isAnswered(id)) { // if answered and it is not done so it has error
                errorQList.add(id);
            }
        }
        qStatistics.setDoneQuestionIdList(doneQList);
        qStatistics.setErrorQuestionIdList(errorQList);
        return userStatistics;
    }
}
