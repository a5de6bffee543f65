/*
 * Keeps a map from achievement key to AchievementStatusEnum, cached in memory and persisted in
 * SecureStorage as one comma-separated "key:ordinal" string, the same format sent to and read back
 * from the server. getDataFromLocal loads the cache lazily from storage. getDataFromServer
 * replaces the cache with the server result, and updateDataOnServer does the same and also
 * persists it. updateDataOnLocal and combineChanges merge per key, keeping whichever status has
 * the higher ordinal. Pending changes live under a separate storage key through saveChanges and
 * getChanges, and clear empties both keys and the cache.
 */
package com.norbevan.ppdukraineexam.data;

import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.model.DataProvider;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.model.SyncData;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.model.achievements.AchievementStatusEnum;
import com.norbevan.ppdukraineexam.storage.local.SecureStorage;
import com.norbevan.ppdukraineexam.web.WebManager;
import com.norbevan.ppdukraineexam.web.model.BaseResponseWebData;

import java.util.HashMap;
import java.util.Set;
import java.util.StringTokenizer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AchievementStatisticsDataProvider extends DataProvider {

    /**
     * Injected through the second constructor, or created by the no-argument one.
     */
    private SecureStorage localStorage;

    /**
     * Storage key holding the full serialized status map.
     */
    public static String ACHIEVEMENT_STATISTICS_KEY = "ACHIEVEMENT_STATISTICS_KEY";
    /**
     * Storage key holding only the serialized pending changes, kept apart from the full map.
     */
    public static String ACHIEVEMENT_STATISTICS_CHANGES_KEY = "ACHIEVEMENT_STATISTICS_CHANGES_KEY";

    /**
     * In-memory cache; null means not loaded yet, and clear sets it back to null so the next read
     * reloads from storage.
     */
    private HashMap<String, AchievementStatusEnum> achievementStatusMap;

    /**
     * Default storage is a SecureStorage named by this class's fully qualified name.
     */
    public AchievementStatisticsDataProvider(){
        this(new SecureStorage(AchievementStatisticsDataProvider.class.getName()));
    }

    public AchievementStatisticsDataProvider(SecureStorage localStorage){
        this.localStorage = localStorage;
    }

    @Override
    public Object getDataFromLocal() {
        // Loads only once; an empty stored string parses to an empty map, not null, so later calls
        // skip storage.
        if (achievementStatusMap == null){
            String data = localStorage.loadString(ACHIEVEMENT_STATISTICS_KEY, "");
            achievementStatusMap = parseData(data);
        }
        return achievementStatusMap;
    }

    /**
     * Parse hashmap to string to save in local storage or to send on server
     * @param map hashmap
     * @return string value
     */
    private String parseData(HashMap<String, AchievementStatusEnum> map) {
        // Example: {a=ONE_ORDINAL_0, b=ORDINAL_2} builds "a:0,b:2," and the trailing comma is then
        // removed, giving "a:0,b:2". Entry order follows HashMap iteration. A null value throws
        // NullPointerException on ordinal(), and keys must not contain ':' or ',' or the string
        // cannot be parsed back.
        String res = "";

        for (String key : map.keySet()){
            res += key + ":" + map.get(key).ordinal() + ",";
        }

        return Tools.removeLastSymbol(res);
    }

    /**
     * Parse string to make hashmap
     * @param data string
     * @return hashmap
     */
    private HashMap<String, AchievementStatusEnum> parseData(String data){
        // StringTokenizer skips empty tokens, so "" or a doubled comma adds no entries and yields
        // an empty map.
        StringTokenizer tokenizer = new StringTokenizer(data, ",");

        HashMap<String, AchievementStatusEnum> res = new HashMap<>();

        while (tokenizer.hasMoreElements()){
            String token = tokenizer.nextToken();
            String[] keyValue = token.split(":");
            // The number is used as an index into values(), so "b:2" maps to the third constant. A
            // token without ':' or with an ordinal out of range throws
            // ArrayIndexOutOfBoundsException, and a non-numeric one throws NumberFormatException.
            AchievementStatusEnum statusEnum = AchievementStatusEnum.values()[
                    Integer.parseInt(keyValue[1])];
            res.put(keyValue[0], statusEnum);
        }

        return res;
    }

    @Override
    public void getDataFromServer(Object param, final OnCompletedListener listener) {
        // param is ignored; the request is made for the current user's id and device id.
        User user = DataControllerHelper.getUser();
        WebManager.getInstance().getAchievementStatistics(user.getId(), user.getDeviceId()).enqueue(new Callback<BaseResponseWebData>() {
            @Override
            public void onResponse(Call<BaseResponseWebData> call, Response<BaseResponseWebData> response) {
                // Retrofit gives a null body for unsuccessful HTTP responses as well, so these
                // also reach onFailed.
                BaseResponseWebData baseResponse = response.body();

                if (baseResponse == null){
                    listener.onFailed("Server side response is null");
                    return;
                }

                String error = baseResponse.getError();

                if (error != null) {
                    listener.onFailed(error);
                    return;
                }

                // The server string replaces the cache but is not persisted here; storage changes
                // only if the caller passes it to saveDataToLocal.
                achievementStatusMap = parseData(baseResponse.getResult());

                listener.onSuccess(achievementStatusMap);
            }

            @Override
            public void onFailure(Call<BaseResponseWebData> call, Throwable t) {
                listener.onFailed(t.getMessage());
            }
        });
    }

    @Override
    public boolean saveDataToLocal(Object dataObject) {
        // Unchecked cast with no instanceof check, so a non-HashMap argument throws
        // ClassCastException instead of returning false.
        HashMap<String, AchievementStatusEnum> map = (HashMap<String, AchievementStatusEnum>) dataObject;
        localStorage.saveString(ACHIEVEMENT_STATISTICS_KEY, parseData(map));
        // The cache keeps the caller's map object itself, so later changes the caller makes to it
        // show up in getDataFromLocal.
        achievementStatusMap = map;
        return true;
    }

    @Override
    public void updateDataOnServer(Object data, Object extra, final OnCompletedListener listener) {
        // A null argument also fails this check and is reported as a type mismatch.
        if (!(data instanceof HashMap)){
            listener.onFailed("type mismatch");
            return;
        }

        HashMap<String, AchievementStatusEnum> receivedMap = (HashMap<String, AchievementStatusEnum>) data;
        User user = DataControllerHelper.getUser();
        WebManager.getInstance().updateAchievementStatistics(user.getId(), user.getDeviceId(), parseData(receivedMap)).enqueue(new Callback<BaseResponseWebData>() {
            @Override
            public void onResponse(Call<BaseResponseWebData> call, Response<BaseResponseWebData> response) {
                BaseResponseWebData baseResponse = response.body();

                if (baseResponse == null){
                    listener.onFailed("Server side response is null");
                    return;
                }

                String error = baseResponse.getError();

                if (error != null) {
                    listener.onFailed(error);
                    return;
                }

                // The server's returned map, not the map that was sent, becomes both the cache and
                // the stored copy.
                achievementStatusMap = parseData(baseResponse.getResult());
                saveDataToLocal(achievementStatusMap);
                listener.onSuccess(achievementStatusMap);
            }

            @Override
            public void onFailure(Call<BaseResponseWebData> call, Throwable t) {
                listener.onFailed("check internet connection");
            }
        });
    }

    @Override
    public boolean updateDataOnLocal(Object dataObject) {
        if (!(dataObject instanceof HashMap)){
            return false;
        }

        HashMap<String, AchievementStatusEnum> receivedMap = (HashMap<String, AchievementStatusEnum>) dataObject;
        // This is the cached map itself, so the merge below changes the cache in place before it
        // is saved.
        HashMap<String, AchievementStatusEnum> currentMap = (HashMap<String, AchievementStatusEnum>) getDataFromLocal();

        // Example: current {a:1}, received {a:0, b:2} gives {a:1, b:2}. A null received status
        // would throw on ordinal().
        for (String key : receivedMap.keySet()){
            AchievementStatusEnum currentStatus = currentMap.get(key);
            AchievementStatusEnum receivedStatus = receivedMap.get(key);

            // put the received status if there is none yet or it is higher
            if (currentStatus == null || receivedStatus.ordinal() > currentStatus.ordinal()){
                currentMap.put(key, receivedStatus);
            }
        }

        return saveDataToLocal(currentMap);
    }

    @Override
    public SyncData combineChanges(SyncData localDataChanges, SyncData serverDataChanges) {
        HashMap<String, AchievementStatusEnum> localMap = (HashMap<String, AchievementStatusEnum>) localDataChanges.getChanges();
        HashMap<String, AchievementStatusEnum> serverMap = (HashMap<String, AchievementStatusEnum>) serverDataChanges.getChanges();

        // Starts from a copy of the local changes, so on equal ordinals the local entry is kept.
        // Example: local {a:2}, server {a:1, c:0} gives {a:2, c:0}.
        HashMap<String, AchievementStatusEnum> resMap = new HashMap<>();
        resMap.putAll(localMap);

        for (String key : serverMap.keySet()){
            AchievementStatusEnum currentStatus = resMap.get(key);
            AchievementStatusEnum receivedStatus = serverMap.get(key);

            if (currentStatus == null || receivedStatus.ordinal() > currentStatus.ordinal()){
                resMap.put(key, receivedStatus);
            }
        }

        // The result is tagged with the local changes' provider type.
        return new SyncData(localDataChanges.getDataProviderEnum(), resMap);
    }

    @Override
    public boolean saveChanges(Object dataObject) {
        if (!(dataObject instanceof HashMap)){
            return false;
        }

        HashMap<String, AchievementStatusEnum> changes = (HashMap<String, AchievementStatusEnum>) dataObject;
        String string = parseData(changes);

        // Overwrites any earlier pending changes instead of merging with them.
        localStorage.saveString(ACHIEVEMENT_STATISTICS_CHANGES_KEY, string);

        return true;
    }

    @Override
    public Object getChanges() {
        // When nothing was saved, the empty default parses to an empty map.
        String string = localStorage.loadString(ACHIEVEMENT_STATISTICS_CHANGES_KEY, "");
        HashMap<String, AchievementStatusEnum> changes = parseData(string);
        return changes;
    }

    @Override
    public DataProviderEnum getTypeEnum() {
        return DataProviderEnum.ACHIEVEMENT_STATISTICS;
    }

    @Override
    public void clear() {
        achievementStatusMap = null;
        // Both keys are reset to the empty string, which parses back to empty maps.
        localStorage.saveString(ACHIEVEMENT_STATISTICS_KEY, "");
        localStorage.saveString(ACHIEVEMENT_STATISTICS_CHANGES_KEY, "");
    }
}
