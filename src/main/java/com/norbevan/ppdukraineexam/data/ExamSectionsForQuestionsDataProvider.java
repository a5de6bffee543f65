/*
 * Loads from AssetsStorage, on first request, a map from string keys to string lists for the
 * current question bank type, and caches it until clear; saving is not supported.
 */
package com.norbevan.ppdukraineexam.data;

import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.model.DataProvider;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.storage.local.AssetsStorage;

import java.util.List;
import java.util.Map;

public class ExamSectionsForQuestionsDataProvider extends DataProvider {

    private Map<String, List<String>> data;
    private AssetsStorage localStorage;

    public ExamSectionsForQuestionsDataProvider(){
        localStorage = new AssetsStorage();
    }

    @Override
    public Object getDataFromLocal() {
        if (data == null){
            // The bank type is read only on this first load, so if it changes later the old map
            // stays cached until clear is called.
            data = localStorage.loadExamSectionsForQuestions(DataControllerHelper.getQuestionBankType());
        }
        return data;
    }

    @Override
    public boolean saveDataToLocal(Object data) {
        return false;
    }

    @Override
    public DataProviderEnum getTypeEnum() {
        return DataProviderEnum.EXAM_SECTIONS_FOR_QUESTIONS;
    }

    @Override
    public void clear() {
        // Forces the next read to reload using the bank type current at that time.
        data = null;
    }

    @Override
    public boolean isForAuthorizedUser() {
        return false;
    }
}
