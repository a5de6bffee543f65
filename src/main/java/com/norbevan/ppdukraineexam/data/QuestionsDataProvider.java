/*
 * Serves the question list for the current question bank type, loaded once from AssetsStorage and
 * cached. saveDataToLocal always returns false, so the list is read-only here. clear empties the
 * cache, which is needed for a changed bank type to take effect: until then the cached list still
 * belongs to the previously loaded type.
 */
package com.norbevan.ppdukraineexam.data;

import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.model.DataProvider;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.question.QuestionData;
import com.norbevan.ppdukraineexam.storage.local.AssetsStorage;

import java.util.List;

public class QuestionsDataProvider extends DataProvider {

     private List<QuestionData> data;
     private AssetsStorage localStorage;

     public QuestionsDataProvider() {
         localStorage = new AssetsStorage();
     }

    @Override
    public Object getDataFromLocal() {
        if (data == null) {
            // The bank type is read at load time, not per call, so the cached list is tied to
            // whichever type was current on the first load.
            data = localStorage.loadQuestions(DataControllerHelper.getQuestionBankType());
        }
        return data;
    }

    @Override
    public boolean saveDataToLocal(Object data) {
        return false;
    }

    @Override
    public DataProviderEnum getTypeEnum() {
        return DataProviderEnum.QUESTIONS;
    }

    @Override
    public void clear() {
        data = null;
    }

    @Override
    public boolean isForAuthorizedUser() {
        return false;
    }
}
