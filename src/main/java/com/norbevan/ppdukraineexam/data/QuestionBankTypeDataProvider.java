/*
 * Holds the user's selected question bank type as a QuestionBankTypeEnum, cached in the data field
 * and persisted in its own SecureStorage as the enum's ordinal. getDataFromLocal loads lazily,
 * falling back to the type from LocalPropertyController. The two server methods identify the user
 * through DataControllerHelper.getUser() and report back asynchronously through the
 * OnCompletedListener. A successful server update is written locally too, while a server read only
 * replaces the cached value. clear drops just the cache, so the next local read goes back to
 * storage.
 */
package com.norbevan.ppdukraineexam.data;

import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.LocalPropertyController;
import com.norbevan.ppdukraineexam.model.DataProvider;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.model.question.QuestionBankTypeEnum;
import com.norbevan.ppdukraineexam.storage.local.SecureStorage;
import com.norbevan.ppdukraineexam.web.WebManager;
import com.norbevan.ppdukraineexam.web.model.BaseResponseWebData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuestionBankTypeDataProvider extends DataProvider {

    /**
     * Storage key under which the ordinal of the selected type is kept.
     */
    public final String QUESTION_BANK_TYPE_KEY = "QUESTION_BANK_TYPE_KEY";
    private SecureStorage localStorage;
    /**
     * In-memory cache of the selected type; null means it has not been loaded yet, or was cleared.
     */
    private QuestionBankTypeEnum data;

    // The passed storage is not used; this provider always keeps its own storage.
    public QuestionBankTypeDataProvider(SecureStorage localStorage) {
        this.localStorage = new SecureStorage(QuestionBankTypeDataProvider.class.getName());
        data = null;
    }

    public QuestionBankTypeDataProvider() {
        this(new SecureStorage(QuestionBankTypeDataProvider.class.getName()));
    }

    @Override
    public Object getDataFromLocal() {
        // Loads only on the first call, or after clear; later calls return the cached value
        // without touching storage.
        if (data == null) {
            LocalPropertyController propertyController = new LocalPropertyController();
            QuestionBankTypeEnum defaultType = propertyController.getQuestionsType();
            // The default type's ordinal is passed as the fallback argument, so both the stored
            // and the fallback value are enum ordinals.
            int typeId = localStorage.loadInt(QUESTION_BANK_TYPE_KEY, defaultType.ordinal());
            // The stored int is used directly as an index into values(). For example, a stored 1
            // selects the second declared constant, so reordering the enum's constants changes
            // which type a saved value means.
            data = QuestionBankTypeEnum.values()[typeId];
        }
        return data;
    }

    @Override
    public boolean saveDataToLocal(Object data) {
        // Anything other than a QuestionBankTypeEnum, null included, is rejected without changing
        // the cache or storage.
        if (!(data instanceof QuestionBankTypeEnum)) {
            return false;
        }
        this.data = (QuestionBankTypeEnum) data;
        localStorage.saveInt(QUESTION_BANK_TYPE_KEY, this.data.ordinal());
        return true;
    }

    @Override
    public void getDataFromServer(Object param, final OnCompletedListener listener) {
        User user = DataControllerHelper.getUser();
        WebManager.getInstance().getQuestionBankType(user.getId(), user.getDeviceId())
                .enqueue(new Callback<BaseResponseWebData>() {
            @Override
            public void onResponse(Call<BaseResponseWebData> call, Response<BaseResponseWebData> response) {
                BaseResponseWebData body = response.body();
                if (body == null) {
                    listener.onFailed("Server side response is null");
                } else {
                    final String error = body.getError();
                    if (error == null) {
                        // The result string must be a decimal ordinal within the enum's range. It
                        // is parsed and indexed the same way as the locally stored value.
                        int typeId = Integer.parseInt(body.getResult());
                        // Replaces only the cached value. saveDataToLocal is not called here, so
                        // storage keeps its previous ordinal until something saves.
                        data = QuestionBankTypeEnum.values()[typeId];
                        listener.onSuccess(data);
                    } else {
                        listener.onFailed(error);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponseWebData> call, Throwable t) {
                listener.onFailed(t.getMessage());
            }
        });
    }

    @Override
    public void updateDataOnServer(Object data, Object param, final OnCompletedListener listener) {
        if (!(data instanceof QuestionBankTypeEnum)) {
            // A wrong argument type is reported through the listener with no message, and no
            // request is sent.
            listener.onFailed(null);
            return;
        }

        final QuestionBankTypeEnum bankType = (QuestionBankTypeEnum) data;
        User user = DataControllerHelper.getUser();
        WebManager.getInstance().updateQuestionBankType(user.getId(), user.getDeviceId(), bankType)
                .enqueue(new Callback<BaseResponseWebData>() {
            @Override
            public void onResponse(Call<BaseResponseWebData> call, Response<BaseResponseWebData> response) {
                BaseResponseWebData body = response.body();
                if (body == null) {
                    listener.onFailed("Server side response is null");
                } else {
                    final String error = body.getError();
                    if (error == null) {
                        // The outer field is named explicitly because the method parameter called
                        // data hides it inside this callback.
                        QuestionBankTypeDataProvider.this.data = bankType;
                        // Writes the confirmed type to storage only after the server reports no
                        // error, so a rejected update leaves both the cache and storage unchanged.
                        saveDataToLocal(QuestionBankTypeDataProvider.this.data);
                        listener.onSuccess(QuestionBankTypeDataProvider.this.data);
                    } else {
                        listener.onFailed(error);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponseWebData> call, Throwable t) {
                // Transport failures are reported with no message, unlike getDataFromServer, which
                // passes the throwable's message.
                listener.onFailed(null);
            }
        });
    }

    @Override
    public boolean updateDataOnLocal(Object data) {
        if (!(data instanceof QuestionBankTypeEnum)) {
            return false;
        }

        this.data = (QuestionBankTypeEnum) data;
        return saveDataToLocal(this.data);
    }

    @Override
    public DataProviderEnum getTypeEnum() {
        return DataProviderEnum.QUESTION_BANK_TYPE;
    }

    @Override
    public void clear() {
        // Resets only the cache. The stored ordinal remains, so the next getDataFromLocal returns
        // the last saved type.
        data = null;
    }
}
