/*
 * Keeps the user's interface language as a LanguageEnum, cached in memory and stored in
 * SecureStorage as a string under LOCALE_KEY. Local reads fall back to the device language when
 * nothing is stored. The language can be fetched from the server or sent to it, with results
 * reported through Retrofit callbacks to the OnCompletedListener. Only a confirmed update is
 * persisted locally.
 */
package com.norbevan.ppdukraineexam.data;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.model.DataProvider;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.LanguageEnum;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.storage.local.SecureStorage;
import com.norbevan.ppdukraineexam.web.WebManager;
import com.norbevan.ppdukraineexam.web.model.BaseResponseWebData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocaleDataProvider extends DataProvider {

    public final String LOCALE_KEY = "LOCALE_KEY";

    /**
     * Null until first loaded or set; clear returns it to null, so the next read goes back to
     * storage.
     */
    private LanguageEnum data;
    private SecureStorage localStorage;

    public LocaleDataProvider(){
        this(new SecureStorage(LocaleDataProvider.class.getName()));
    }

    public LocaleDataProvider(SecureStorage localStorage) {
        this.localStorage = localStorage;
        data = null;
    }

    @Override
    public Object getDataFromLocal() {
        if (data == null){
            // Needs MainActivity.getInstance() to be available, because the device language is the
            // default used when no value is stored.
            String localeDefault = MainActivity.getInstance().getResources().getConfiguration().locale.getLanguage();
            String locale = localStorage.loadString(LOCALE_KEY, localeDefault);
            // Storage holds the text that saveDataToLocal wrote with toString, so reading it back
            // depends on LanguageEnum.fromName accepting that text.
            data = LanguageEnum.fromName(locale);
        }
        return data;

    }

    @Override
    public void getDataFromServer(Object dataParams, final OnCompletedListener listener) {
        // The user is looked up on every call rather than kept in a field.
        User user = DataControllerHelper.getUser();
        Call<BaseResponseWebData> call = WebManager.getInstance().getLocale(user.getId(), user.getDeviceId());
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
                    // The fetched language replaces the cache but is not written to storage.
                    data = LanguageEnum.fromName(resultData.getResult());
                    listener.onSuccess(data);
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
        if (!(data instanceof LanguageEnum))
            return false;

        this.data = (LanguageEnum) data;
        localStorage.saveString(LOCALE_KEY, this.data.toString());
        return true;
    }

    @Override
    public void updateDataOnServer(Object data, Object dataParams, final OnCompletedListener listener) {
        if (!(data instanceof LanguageEnum)){
            // A wrong type and a transport failure both report a null message, so the listener
            // cannot tell them apart from the message alone.
            listener.onFailed(null);
            return;
        }

        // Final so the callback can use it. On success this requested value, not the server's
        // result, becomes the stored language.
        final LanguageEnum newData = (LanguageEnum) data;
        User user = DataControllerHelper.getUser();
        Call<BaseResponseWebData> call = WebManager.getInstance().updateLocale(user.getId(), user.getDeviceId(), newData);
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
                    LocaleDataProvider.this.data = newData;
                    saveDataToLocal(LocaleDataProvider.this.data);
                    listener.onSuccess(LocaleDataProvider.this.data);
                } else
                    listener.onFailed(error);
            }

            @Override
            public void onFailure(Call<BaseResponseWebData> call, Throwable t) {
                listener.onFailed(null);
            }
        });
    }

    @Override
    public boolean updateDataOnLocal(Object data) {
        if (!(data instanceof LanguageEnum)){
            return false;
        }

        // Has the same effect as saveDataToLocal, which repeats the check and the assignment.
        this.data = (LanguageEnum) data;
        return saveDataToLocal(this.data);
    }

    @Override
    public DataProviderEnum getTypeEnum() {
        return DataProviderEnum.LOCALE;
    }

    @Override
    public void clear() {
        data = null;
    }
}
