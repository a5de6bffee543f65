/*
 * Reports a total user count: the server value is fetched by getDataFromServer, and a locally
 * stored copy is read through getDataFromLocal. The value -1 in result marks "not loaded", and the
 * stored value falls back to a fixed default. getDataFromServer hands the server total to the
 * listener without storing it. A caller persists it through saveDataToLocal, which writes only
 * when the value differs from the cache.
 */
package com.norbevan.ppdukraineexam.data;

import com.norbevan.ppdukraineexam.model.DataProvider;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.storage.local.SecureStorage;
import com.norbevan.ppdukraineexam.web.WebManager;
import com.norbevan.ppdukraineexam.web.model.UserCountWebData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TotalUsersCountDataProvider extends DataProvider {

    private final String TOTAL_USERS_COUNT_KEY = "TOTAL_USERS_COUNT_KEY";
    private final int TOTAL_USERS_COUNT_KEY_DEFAULT_VALUE = 258758;
    /**
     * Sentinel -1 means the value has not been read from storage yet.
     */
    private int result = -1;
    private SecureStorage localStorage;

    public TotalUsersCountDataProvider() {
        localStorage = new SecureStorage(TotalUsersCountDataProvider.class.getName());
    }

    @Override
    public Object getDataFromLocal() {
        if (result == -1) {
            // Loaded once; later calls return the cached int until clear resets the sentinel.
            result = localStorage.loadInt(TOTAL_USERS_COUNT_KEY, TOTAL_USERS_COUNT_KEY_DEFAULT_VALUE);
        }
        return result;
    }

    @Override
    public void getDataFromServer(Object param, final OnCompletedListener listener) {
        WebManager.getInstance().getUsersCount().enqueue(new Callback<UserCountWebData>() {
            @Override
            public void onResponse(Call<UserCountWebData> call, Response<UserCountWebData> response) {
                UserCountWebData body = response.body();
                if (body == null) {
                    listener.onFailed("Server side response is null");
                } else {
                    // The total goes straight to the listener. Neither result nor storage changes
                    // here.
                    listener.onSuccess(body.getTotal());
                }
            }

            @Override
            public void onFailure(Call<UserCountWebData> call, Throwable t) {
                listener.onFailed(t.getMessage());
            }
        });
    }

    @Override
    public boolean saveDataToLocal(Object data) {
        // Expects an Integer: another type fails the cast, and null fails the unboxing.
        int total = (Integer) data;
        // Returns false without writing when the value is unchanged. For example, a cached 100 and
        // a new 100 skip the storage write, while 101 is stored and returns true.
        if (result == total) {
            return false;
        }

        result = total;
        localStorage.saveInt(TOTAL_USERS_COUNT_KEY, result);
        return true;
    }

    @Override
    public DataProviderEnum getTypeEnum() {
        return DataProviderEnum.TOTAL_USERS_COUNT;
    }

    /**
     * Called when need to clear all local data
     */
    @Override
    public void clear() {
        result = -1;
        // Stores the default instead of removing the key, so the next getDataFromLocal returns the
        // default value.
        localStorage.saveInt(TOTAL_USERS_COUNT_KEY, TOTAL_USERS_COUNT_KEY_DEFAULT_VALUE);
    }

    @Override
    public boolean isForAuthorizedUser() {
        return false;
    }
}
