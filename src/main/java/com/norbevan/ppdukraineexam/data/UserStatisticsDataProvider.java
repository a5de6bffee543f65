/*
 * Holds the user's UserStatistics in memory and in storage. It is saved as its toString() text
 * under USER_STATISTICS_KEY and rebuilt by passing that text to the UserStatistics constructor,
 * while a separate pending-changes record lives under USER_STATISTICS_CHANGES_KEY. Results from a
 * server fetch or update are merged into the cached statistics through
 * UserStatisticsController.update. Local updates merge a changes object into the cache through
 * combineChanges and then save it. combineChanges also merges two SyncData change sets into the
 * first one.
 */
package com.norbevan.ppdukraineexam.data;

import android.content.SharedPreferences;

import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.UserStatisticsController;
import com.norbevan.ppdukraineexam.model.DataProvider;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.model.SyncData;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.model.statistics.UserStatistics;
import com.norbevan.ppdukraineexam.storage.local.SecureStorage;
import com.norbevan.ppdukraineexam.web.WebManager;
import com.norbevan.ppdukraineexam.web.model.ResponseUserStatisticsWebData;
import com.norbevan.ppdukraineexam.web.model.UserStatisticsWebData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserStatisticsDataProvider extends DataProvider {
    private SecureStorage localStorage = new SecureStorage(UserStatisticsDataProvider.class.getName());
    private UserStatistics statistics;
    /**
     * Read once when the provider is created, so every request uses this user even if
     * DataControllerHelper later returns a different one.
     */
    private User user = DataControllerHelper.getUser();
    public static String USER_STATISTICS_KEY = "USER_STATISTICS_KEY";
    public static String USER_STATISTICS_CHANGES_KEY = "USER_STATISTICS_CHANGES_KEY";

    /**
     * The argument is not stored; localStorage always comes from its field initializer, a
     * SecureStorage named after this class.
     */
    public UserStatisticsDataProvider(SecureStorage localStorage) {

    }

    public UserStatisticsDataProvider() {

        this(new SecureStorage(UserStatisticsDataProvider.class.getName()));
    }

    @Override
    public Object getDataFromLocal() {
        // A missing key passes an empty string to the UserStatistics constructor. The result is
        // cached until saveDataToLocal replaces it or clear resets it.
        if (statistics == null) {
            String json = localStorage.loadString(USER_STATISTICS_KEY, "");
            statistics = new UserStatistics(json);
        }
        return statistics;
    }

    /**
     * Loads the cache if needed, and the controller then changes it in place with the server data.
     * Nothing is saved here.
     */
    public void update(UserStatisticsWebData webData) {
        statistics = (UserStatistics) getDataFromLocal();
        new UserStatisticsController(statistics).update(webData);
    }

    @Override
    public void getDataFromServer(Object value, final OnCompletedListener listener) {
        WebManager.getInstance().getUserStatistics(user.getId(), user.getDeviceId())
                .enqueue(new Callback<UserStatisticsWebData>() {
                    @Override
                    public void onResponse(Call<UserStatisticsWebData> call, Response<UserStatisticsWebData> response) {
                        UserStatisticsWebData webData = response.body();
                        if (webData == null) {
                            listener.onFailed("Server side response is null");
                        } else {
                            String error = webData.getError();
                            if (error == null) {
                                // The cache is updated in memory only and then passed to the
                                // listener; storage is not written in this path.
                                update(webData);
                                listener.onSuccess(statistics);
                            } else {
                                listener.onFailed(error);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UserStatisticsWebData> call, Throwable t) {
                        t.printStackTrace();
                        listener.onFailed(t.getMessage());
                    }
                });
    }

    @Override
    public boolean saveDataToLocal(Object value) {
        if (!(value instanceof UserStatistics)) {
            return false;
        }

        UserStatistics userStatistics = (UserStatistics) value;
        SharedPreferences.Editor editor = localStorage.getEditor();
        String json = userStatistics.toString();
        editor.putString(USER_STATISTICS_KEY, json);
        editor.apply();
        statistics = userStatistics;
        return true;
    }

    @Override
    public void updateDataOnServer(Object value, Object extraData, final OnCompletedListener listener) {
        if (!(value instanceof UserStatistics)) {
            listener.onFailed(null);
            return;
        }

        final UserStatistics statistics = (UserStatistics) value;
        // A non-null extraData must be a Boolean, or the cast throws ClassCastException; null
        // counts as false.
        boolean isRated = extraData == null ? false : (boolean) extraData;
        WebManager.getInstance().updateUserStatistics(user.getId(), user.getDeviceId(), isRated, statistics)
                .enqueue(new Callback<ResponseUserStatisticsWebData>() {
                    @Override
                    public void onResponse(Call<ResponseUserStatisticsWebData> call, Response<ResponseUserStatisticsWebData> response) {
                        ResponseUserStatisticsWebData webData = response.body();
                        if (webData == null) {
                            listener.onFailed("Server side response is null");
                        } else {
                            String error = webData.getError();
                            if (error == null) {
                                // The statistics that were sent are not cached. Only the server's
                                // reply is merged into the cache, which is then saved, and the
                                // listener receives the raw reply.
                                update(webData);
                                saveDataToLocal(UserStatisticsDataProvider.this.statistics);
                                listener.onSuccess(webData);
                            } else {
                                listener.onFailed(error);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseUserStatisticsWebData> call, Throwable t) {
                        listener.onFailed(t.getMessage());
                    }
                });
    }

    /**
     * Loads the cache if needed and merges the changes into it in place.
     */
    private void applyChanges(UserStatistics statistics) {
        this.statistics = (UserStatistics) getDataFromLocal();
        applyChanges(this.statistics, statistics);
    }

    /**
     * The first argument is changed in place and the second is read as the changes to add.
     */
    private void applyChanges(UserStatistics statistics, UserStatistics changes) {
        new UserStatisticsController(statistics).combineChanges(changes);
    }

    @Override
    public boolean updateDataOnLocal(Object value) {
        if (!(value instanceof UserStatistics)) {
            return false;
        }

        UserStatistics changes = (UserStatistics) value;
        // Changes are added to the existing statistics and not swapped in, so repeated calls build
        // on each other before the cache is saved.
        applyChanges(changes);
        return saveDataToLocal(statistics);
    }

    @Override
    public SyncData combineChanges(SyncData previous, SyncData current) {
        // The previous change set absorbs the current one and is returned in a new SyncData with
        // the previous provider type; the current SyncData is left untouched.
        UserStatistics changes = (UserStatistics) previous.getChanges();
        applyChanges(changes, (UserStatistics) current.getChanges());
        return new SyncData(previous.getDataProviderEnum(), changes);
    }

    @Override
    public DataProviderEnum getTypeEnum() {
        return DataProviderEnum.USER_STATISTICS;
    }

    @Override
    public boolean saveChanges(Object value) {
        if (!(value instanceof UserStatistics)) {
            return false;
        }

        UserStatistics statistics = (UserStatistics) value;
        String string = statistics.toString();
        // Overwrites any stored pending changes with this whole object and leaves the cached
        // statistics untouched.
        localStorage.saveString(USER_STATISTICS_CHANGES_KEY, string);
        return true;
    }

    @Override
    public Object getChanges() {
        // Every call builds a new object from storage, so changes made to the returned object are
        // not kept unless passed to saveChanges.
        String json = localStorage.loadString(USER_STATISTICS_CHANGES_KEY, "");
        UserStatistics changes = new UserStatistics(json);
        return changes;
    }

    @Override
    public void clear() {
        // Resets the cache and both stored strings, so the next load builds new statistics from an
        // empty string; the user captured at construction stays the same.
        statistics = null;
        localStorage.saveString(USER_STATISTICS_KEY, "");
        localStorage.saveString(USER_STATISTICS_CHANGES_KEY, "");
    }
}
