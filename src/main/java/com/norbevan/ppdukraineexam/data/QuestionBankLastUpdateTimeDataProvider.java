/*
 * Caches the question bank's last update time as an int, stored in SecureStorage, and can fetch
 * the current value from the server. A fetch only passes the parsed number to the listener. The
 * caller must then pass it to saveDataToLocal, whose return value tells whether the time changed.
 */
package com.norbevan.ppdukraineexam.data;

import com.norbevan.ppdukraineexam.model.DataProvider;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.storage.local.SecureStorage;
import com.norbevan.ppdukraineexam.web.WebManager;
import com.norbevan.ppdukraineexam.web.model.BaseResponseWebData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuestionBankLastUpdateTimeDataProvider extends DataProvider {

    public static final int DEFAULT_VALUE = 0;

    private final String QUESTION_BANK_LAST_UPDATE_TIME_KEY = "QUESTION_BANK_LAST_UPDATE_TIME_KEY";
    /**
     * DEFAULT_VALUE also marks the value as not loaded, so while the stored time is 0, each
     * getDataFromLocal reads storage again.
     */
    private int result = DEFAULT_VALUE;

    private SecureStorage localStorage;

    public QuestionBankLastUpdateTimeDataProvider(){
        localStorage = new SecureStorage(QuestionBankLastUpdateTimeDataProvider.class.getName());
    }

    @Override
    public Object getDataFromLocal() {
        if (result == DEFAULT_VALUE){
            result = localStorage.loadInt(QUESTION_BANK_LAST_UPDATE_TIME_KEY, DEFAULT_VALUE);
        }
        return result;
    }

    @Override
    public void getDataFromServer(Object dataParams, final OnCompletedListener listener) {
        Call<BaseResponseWebData> call = WebManager.getInstance().getQuestionBankLastUpdateTime();
        call.enqueue(new Callback<BaseResponseWebData>() {
            @Override
            public void onResponse(Call<BaseResponseWebData> call, Response<BaseResponseWebData> response) {
                BaseResponseWebData resultData = response.body();
                if (resultData == null){
                    listener.onFailed("Server side response is null");
                    return;
                }
                String error = resultData.getError();
                if (error == null) {
                    // Integer.parseInt throws NumberFormatException if the result is not a plain
                    // integer. The value is not cached here.
                    int result = Integer.parseInt(resultData.getResult());
                    listener.onSuccess(result);
                }
                else {
                    listener.onFailed(error);
                }
            }

            @Override
            public void onFailure(Call<BaseResponseWebData> call, Throwable t) {
                listener.onFailed(t.getMessage());
            }
        });
    }

    @Override
    public boolean saveDataToLocal(Object data) {
        // Input that is not an Integer fails the cast, and null fails unboxing.
        int _result = (Integer) data;
        // Compares against the cached field, which is still 0 if getDataFromLocal has not run. For
        // example, with 5 stored but not yet loaded, saving 5 returns true and writes it again.
        if(result == _result)
            return false;
        result = _result;
        localStorage.saveInt(QUESTION_BANK_LAST_UPDATE_TIME_KEY, result);
        return true;
    }

    @Override
    public DataProviderEnum getTypeEnum() {
        return DataProviderEnum.QUESTION_BANK_LAST_UPDATE_TIME;
    }

    @Override
    public boolean isForAuthorizedUser() {
        return false;
    }

    /**
     * Nothing is reset, so both the cached and the stored time survive a clear.
     */
    @Override
    public void clear() {

    }
}
