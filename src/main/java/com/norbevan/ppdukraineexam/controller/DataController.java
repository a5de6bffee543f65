/*
 * Routes reads, writes and change notifications for every app data type through one shared
 * controller, which caches one DataProvider per DataProviderEnum. Synchronized reads first push
 * any pending changes held by SyncDataController, then fetch from the server, and always answer
 * with the provider's local copy. Synchronized writes go to the server when the user is
 * authorized; otherwise, or when the server fails, the change is queued in SyncDataController and
 * applied locally. Successful local saves and server updates notify the listeners registered for
 * that type. load and updateDataFromServerSide chain several synchronized reads one after another,
 * each started from the previous one's success callback.
 */
package com.norbevan.ppdukraineexam.controller;

import com.norbevan.ppdukraineexam.data.DataProviderFactory;
import com.norbevan.ppdukraineexam.model.DataProvider;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.FavoritesDataChanges;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.model.OnProgressListener;
import com.norbevan.ppdukraineexam.model.OnPropertyChangeListener;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.model.statistics.UserStatistics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DataController {

    /**
     * Single shared instance, created lazily on the first getInstance call.
     */
    private static DataController instance;

    /**
     * Cache of providers built by DataProviderFactory, filled on first use by getDataProvider and
     * emptied by clear and clearAllData.
     */
    private Map<DataProviderEnum, DataProvider> providerMap = new HashMap<>();

    /**
     * For each data type, listeners are keyed by the class each listener reports as its source, so
     * a type holds one listener per source class and a later registration from the same class
     * replaces the earlier one.
     */
    private HashMap<DataProviderEnum, HashMap<Class, OnPropertyChangeListener>> dataListeners = new HashMap<DataProviderEnum, HashMap<Class, OnPropertyChangeListener>>();

    private DataController() {

    }

    public static DataController getInstance() {
        if (instance == null) {
            instance = new DataController();
        }
        return instance;
    }

    /**
     * Like the other public accessors, a type the factory cannot build gives a neutral answer here
     * (false, null or 0) rather than an error.
     */
    public boolean isHasData(DataProviderEnum dpe) {
        DataProvider dp = getDataProvider(dpe);
        if (dp == null) {
            return false;
        } else {
            return dp.isHasData();
        }
    }

    public boolean isContains(DataProviderEnum dpe, Object o) {
        DataProvider dp = getDataProvider(dpe);
        if (dp == null) {
            return false;
        } else {
            return dp.isContains(o);
        }
    }

    public int getSize(DataProviderEnum dpe) {
        DataProvider dp = getDataProvider(dpe);
        if (dp == null) {
            return 0;
        } else {
            return dp.getSize();
        }
    }

    /**
     * Returns the cached provider or asks a fresh factory for one; only non-null results are
     * cached, so an unknown type is looked up again on every call.
     */
    private DataProvider getDataProvider(DataProviderEnum dpe) {
        DataProvider dp = providerMap.get(dpe);
        if (dp == null) {
            dp = new DataProviderFactory().getDataProvider(dpe);

            if (dp == null) {
                System.out.println("NORBEVAN: INFO: getDataProvider is null for: " + dpe);
            } else {
                providerMap.put(dpe, dp);
            }
        }
        return dp;
    }

    public Object getDataFromLocal(DataProviderEnum dpe) {
        DataProvider dp = getDataProvider(dpe);
        if (dp == null) {
            return null;
        } else {
            return dp.getDataFromLocal();
        }
    }

    public boolean saveDataToLocal(DataProviderEnum dpe, Object o) {
        DataProvider dp = getDataProvider(dpe);
        if (dp == null) {
            return false;
        } else {
            return saveDataToLocal(dp, o);
        }
    }

    /**
     * Listeners are told only about successful saves, and they receive Boolean true rather than
     * the saved object.
     */
    private boolean saveDataToLocal(DataProvider dp, Object o) {
        boolean result = dp.saveDataToLocal(o);
        if (result) {
            firePropertyChange(dp.getTypeEnum(), result);
        }
        return result;
    }

    public void getDataSynchronized(DataProviderEnum dpe, OnCompletedListener completedListener) {
        getDataSynchronized(dpe, null, completedListener);
    }

    /**
     * When no provider exists the caller gets onFailed with a null message, and nothing is
     * fetched.
     */
    public void getDataSynchronized(DataProviderEnum dpe, Object params, OnCompletedListener completedListener) {
        DataProvider dp = getDataProvider(dpe);
        if (dp == null) {
            completedListener.onFailed(null);
            return;
        }
        getDataSynchronized(dp, params, completedListener);
    }

    /**
     * Anonymous users skip the server only for providers marked as needing authorization; other
     * providers are still fetched.
     */
    private void getDataSynchronized(final DataProvider dataProvider, final Object params, final OnCompletedListener totalResultListener) {
        if (DataControllerHelper.getUser().isAuthorized() || !dataProvider.isForAuthorizedUser()) {
            final SyncDataController syncDataController = SyncDataController.getInstance();

            // Both outcomes report success with the local copy, so a server failure just returns
            // whatever was stored before; data is saved (and listeners notified) only when the
            // server returned non-null data.
            OnCompletedListener fromServerRequestListener = new OnCompletedListener() {
                @Override
                public void onSuccess(Object data) {
                    if (data != null) {
                        saveDataToLocal(dataProvider, data);
                    }

                    totalResultListener.onSuccess(dataProvider.getDataFromLocal());
                }

                @Override
                public void onFailed(String message) {
                    totalResultListener.onSuccess(dataProvider.getDataFromLocal());
                }
            };

            // Pending offline changes for this type are pushed before fetching, so server data
            // does not overwrite unsent local edits; if that sync fails, the server is not queried
            // and local data is returned.
            if (syncDataController.isContains(dataProvider.getTypeEnum())) {
                syncDataController.trySync(new OnCompletedListener() {
                    @Override
                    public void onSuccess(Object data) {
                        dataProvider.getDataFromServer(params, fromServerRequestListener);
                    }

                    @Override
                    public void onFailed(String message) {
                        totalResultListener.onSuccess(dataProvider.getDataFromLocal());
                    }
                });
            } else {
                dataProvider.getDataFromServer(params, fromServerRequestListener);
            }
        } else {
            totalResultListener.onSuccess(dataProvider.getDataFromLocal());
        }
    }

    /**
     * The value passed on is whatever the caller supplied: Boolean true for local saves and
     * updates, or the server's response for synchronized updates.
     */
    private void firePropertyChange(DataProviderEnum key, Object value) {
        HashMap<Class, OnPropertyChangeListener> listeners = dataListeners.get(key);
        if (listeners != null) {
            for (OnPropertyChangeListener listener : listeners.values()) {
                listener.onChanged(value);
            }
        }
    }

    public boolean updateDataOnLocal(DataProviderEnum dpe, Object data) {
        DataProvider dp = getDataProvider(dpe);
        if (dp == null) {
            return false;
        } else {
            return updateDataOnLocal(dp, data);
        }
    }

    private boolean updateDataOnLocal(DataProvider dp, Object data) {
        boolean result = dp.updateDataOnLocal(data);
        if (result) {
            firePropertyChange(dp.getTypeEnum(), result);
        }
        return result;
    }

    public void updateDataSynchronized(DataProviderEnum dpe, Object data, OnCompletedListener completedListener) {
        updateDataSynchronized(dpe, data, null, completedListener);
    }

    public void updateDataSynchronized(DataProviderEnum dpe, Object data, Object params, OnCompletedListener completedListener) {
        DataProvider dp = getDataProvider(dpe);
        if (dp == null) {
            completedListener.onFailed("data provider not found");
            return;
        }
        updateDataSynchronized(dp, data, params, completedListener);
    }

    /**
     * Unlike reads, every path that does not reach the server ends in onFailed, after queueing the
     * change in SyncDataController and applying it locally so it can be resent later.
     */
    private void updateDataSynchronized(final DataProvider dataProvider, final Object changes, final Object params, final OnCompletedListener totalResultListener) {
        User user = DataControllerHelper.getUser();
        final SyncDataController syncDataController = SyncDataController.getInstance();
        if (user.isAuthorized()) {

            OnCompletedListener fromServerRequestListener = new OnCompletedListener() {
                @Override
                public void onSuccess(Object data) {
                    // On server success the local store is not updated here; listeners receive the
                    // server response as the changed value.
                    totalResultListener.onSuccess(data);
                    firePropertyChange(dataProvider.getTypeEnum(), data);

                }

                @Override
                public void onFailed(String message) {
                    syncDataController.add(dataProvider.getTypeEnum(), changes);

                    updateDataOnLocal(dataProvider, changes);
                    totalResultListener.onFailed(message);
                }
            };

            // Older queued changes for this type are synced first, so a server update never
            // overtakes earlier offline edits.
            if (syncDataController.isContains(dataProvider.getTypeEnum())) {
                syncDataController.trySync(new OnCompletedListener() {
                    @Override
                    public void onSuccess(Object data) {
                        dataProvider.updateDataOnServer(changes, params, fromServerRequestListener);
                    }

                    @Override
                    public void onFailed(String message) {
                        syncDataController.add(dataProvider.getTypeEnum(), changes);

                        updateDataOnLocal(dataProvider, changes);
                        totalResultListener.onFailed(message);
                    }
                });
            } else {
                dataProvider.updateDataOnServer(changes, params, fromServerRequestListener);
            }
        } else {
            syncDataController.add(dataProvider.getTypeEnum(), changes);

            updateDataOnLocal(dataProvider, changes);
            totalResultListener.onFailed("user not authorized");
        }
    }

    /**
     * Loads seven data types one at a time in array order, then reads four more from local storage
     * through loadFromLocal, and reports progress along the way.
     */
    public void load(boolean needToRestoreBackup, final OnProgressListener progressListener, final OnCompletedListener loadCompleteListener) {
        // Single-element array so the anonymous listener can increment the shared counter.
        final int[] currentCompletedTaskCount = {0};

        final DataProviderEnum[] providers = {DataProviderEnum.QUESTION_BANK_LAST_UPDATE_TIME, DataProviderEnum.TOTAL_USERS_COUNT,
                DataProviderEnum.FAVORITES, DataProviderEnum.USER_QUESTIONS_CATEGORIES, DataProviderEnum.USER_STATISTICS,
                DataProviderEnum.ACHIEVEMENT_STATISTICS, DataProviderEnum.QUESTION_BANK_TYPE};

        final OnCompletedListener completedListener = new OnCompletedListener() {
            @Override
            public void onSuccess(Object data) {
                currentCompletedTaskCount[0]++;

                // The counter counts finished tasks and also indexes the next provider; after the
                // seventh success the chain hands off to loadFromLocal.
                if (currentCompletedTaskCount[0] >= providers.length) {
                    loadFromLocal(progressListener, loadCompleteListener);
                } else {
                    int allPercentage = 77;
                    // Integer division gives 77 / 7 = 11, so the reported base progress is 11, 22,
                    // ... 66 after tasks one to six; loadFromLocal then continues from 83.
                    int currentTaskPercentage = allPercentage / providers.length * currentCompletedTaskCount[0];
                    fireLoadingProgress(currentTaskPercentage, progressListener);

                    // Passing this continues the chain with the same listener, so only one request
                    // is in flight at a time.
                    getDataSynchronized(providers[currentCompletedTaskCount[0]], this);
                }
            }
        };

        SyncDataController syncDataController = SyncDataController.getInstance();
        // Restoring a backup puts the restored favorites and statistics into the sync queue and
        // local store before the server fetches run.
        if (needToRestoreBackup) {
            BackCompatibilityController backCompatibilityController = new BackCompatibilityController();

            if (!DataControllerHelper.getUser().isAuthorized()) {
                User user = backCompatibilityController.restoreUser();
                DataControllerHelper.saveUser(user);
            }

            List<FavoritesDataChanges> favoritesList = backCompatibilityController.restoreFavorites();
            if (favoritesList.size() > 0) {
                DataProvider dp = getDataProvider(DataProviderEnum.FAVORITES);
                syncDataController.add(dp.getTypeEnum(), favoritesList);
                // Writes through the provider directly, so no property-change listeners are
                // notified for restored data.
                dp.updateDataOnLocal(favoritesList);
            }

            UserStatistics userStatistics = backCompatibilityController.restoreUserStatistics();
            // Restored statistics are used only if they contain changes and the current rating is
            // below 1000; the restored object's right-twenty-answer count is then set to 1000
            // before it is queued and stored.
            if (userStatistics.isHasChanges() && new UserStatisticsController().getRating() < 1000) {
                new UserStatisticsController(userStatistics).getQuestionsStatistics().setRightTwentyAnswerCount(1000);
                DataProvider dp = getDataProvider(DataProviderEnum.USER_STATISTICS);
                syncDataController.add(dp.getTypeEnum(), userStatistics);
                dp.updateDataOnLocal(userStatistics);
            }
        }

        // For an authorized user with queued changes, the sync runs first, and the load continues
        // whether it succeeds or fails.
        if (DataControllerHelper.getUser().isAuthorized()) {
            if (syncDataController.isHasData()) {
                syncDataController.trySync(new OnCompletedListener() {
                    @Override
                    public void onSuccess(Object data) {
                        getDataSynchronized(providers[0], completedListener);
                    }

                    @Override
                    public void onFailed(String message) {
                        getDataSynchronized(providers[0], completedListener);
                    }
                });
            } else {
                getDataSynchronized(providers[0], completedListener);
            }
        } else {
            getDataSynchronized(providers[0], completedListener);
        }
    }

    /**
     * The returned values are discarded; these calls create and register the four providers and
     * read their local data, with progress reported between 83 and 100 before completion.
     */
    private void loadFromLocal(OnProgressListener progressListener, OnCompletedListener completedListener) {
        getDataFromLocal(DataProviderEnum.EXAM_SECTIONS_FOR_QUESTIONS);

        fireLoadingProgress(83, progressListener);
        getDataFromLocal(DataProviderEnum.SECTIONS);

        fireLoadingProgress(90, progressListener);
        getDataFromLocal(DataProviderEnum.QUESTIONS);

        fireLoadingProgress(97, progressListener);
        getDataFromLocal(DataProviderEnum.REGIONS);

        fireLoadingProgress(100, progressListener);

        completedListener.onSuccess(null);
    }

    private void fireLoadingProgress(int percentage, OnProgressListener progressListener) {
        if (progressListener == null) {
            return;
        }

        // Jitter of -3 to 3, clamped to 0..100; for example 100 + 3 = 103 is reported as 100, and
        // 83 - 2 is reported as 81.
        int randomPercentageError = new Random().nextInt(7) - 3; // random value from -3 to 3;

        int resultPercentage = percentage + randomPercentageError;
        resultPercentage = Math.max(0, resultPercentage);
        resultPercentage = Math.min(100, resultPercentage);

        progressListener.onProgress(resultPercentage);
    }

    /**
     * Only drops cached providers, so later calls build new ones from the factory; stored data,
     * queued sync changes and listeners stay.
     */
    public void clear() {
        providerMap.clear();
    }

    /**
     * Clears each cached provider's data before dropping it, then empties the sync queue and
     * removes every listener.
     */
    public void clearAllData() {
        for (DataProvider provider : providerMap.values()) {
            provider.clear();
        }
        providerMap.clear();
        SyncDataController.getInstance().clear();
        dataListeners.clear();
    }

    /**
     * Asks the question, section and exam-section providers to reread their local data, creating
     * them first if they are not cached.
     */
    public void reloadQuestions() {
        getDataProvider(DataProviderEnum.QUESTIONS).reloadDataFromLocal();
        getDataProvider(DataProviderEnum.SECTIONS).reloadDataFromLocal();
        getDataProvider(DataProviderEnum.EXAM_SECTIONS_FOR_QUESTIONS).reloadDataFromLocal();
    }

    /**
     * Chains four server reads sequentially, like load but without progress reporting or a final
     * local pass, then reports success with null.
     */
    public void updateDataFromServerSide(final OnCompletedListener funcCompletedListener) {
        final int[] currentCompletedTaskCount = {0};
        final DataProviderEnum[] providers = {DataProviderEnum.QUESTION_BANK_LAST_UPDATE_TIME,
                DataProviderEnum.USER_QUESTIONS_CATEGORIES, DataProviderEnum.ACHIEVEMENT_STATISTICS, DataProviderEnum.QUESTION_BANK_TYPE};

        OnCompletedListener listener = new OnCompletedListener() {
            @Override
            public void onSuccess(Object result) {
                currentCompletedTaskCount[0]++;

                if (currentCompletedTaskCount[0] >= providers.length) {
                    funcCompletedListener.onSuccess(null);
                } else {
                    getDataSynchronized(providers[currentCompletedTaskCount[0]], this);
                }
            }
        };

        getDataSynchronized(providers[0], listener);
    }

    /**
     * A new inner map is created for a type on first registration; putting it back into the outer
     * map is harmless when it already exists.
     */
    public void addListener(DataProviderEnum key, OnPropertyChangeListener listener) {
        HashMap<Class, OnPropertyChangeListener> listeners = dataListeners.get(key);
        if (listeners == null) {
            listeners = new HashMap<Class, OnPropertyChangeListener>();
        }
        listeners.put(listener.getSourceClass(), listener);
        dataListeners.put(key, listeners);
    }

    public void removeListener(DataProviderEnum key, OnPropertyChangeListener listener) {
        HashMap<Class, OnPropertyChangeListener> listeners = dataListeners.get(key);
        if (listeners == null) {
            return;
        }
        // Removal is by source class, so it removes whichever listener that class registered last,
        // even if it is a different object.
        listeners.remove(listener.getSourceClass());
    }
}
