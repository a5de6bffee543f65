/*
 * Keeps the user's favorite question ids as a cached List<Integer>, stored in SecureStorage as a
 * comma-separated string. A second stored list holds pending favorite toggles, encoded as "id:1"
 * or "id:0" pairs. Reads go through getDataFromLocal, which loads storage once into the data
 * field; local edits, server replies and saves all replace or change that same field.
 * updateDataOnLocal applies toggles to the cached list and persists it, while saveChanges,
 * getChanges and combineChanges hold and merge the toggles that updateDataOnServer sends. Server
 * calls run asynchronously through Retrofit and report through the OnCompletedListener.
 */
package com.norbevan.ppdukraineexam.data;

import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.QuestionsController;
import com.norbevan.ppdukraineexam.model.DataProvider;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.FavoritesDataChanges;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.model.SyncData;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.storage.local.SecureStorage;
import com.norbevan.ppdukraineexam.web.WebManager;
import com.norbevan.ppdukraineexam.web.model.BaseResponseWebData;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoritesDataProvider extends DataProvider {

    public static String FAVORITES_KEY = "FAVORITES_KEY";
    public static String FAVORITES_CHANGES_KEY = "FAVORITES_CHANGES_KEY";

    /**
     * Lazily loaded cache of favorite ids, where null means storage has not been read yet.
     * getDataFromLocal returns this same object, so callers that change the returned list change
     * the cache.
     */
    private List<Integer> data;

    /**
     * Taken once in the constructor, so server calls keep using this user even if
     * DataControllerHelper later returns another.
     */
    private User user;
    private SecureStorage localStorage;

    public FavoritesDataProvider(){
        this(new SecureStorage(FavoritesDataProvider.class.getName()));
    }

    public FavoritesDataProvider(SecureStorage localStorage) {
        this.localStorage = localStorage;
        user = DataControllerHelper.getUser();
    }

    @Override
    public Object getDataFromLocal() {
        // Storage is read only on the first call; after that the cached list is returned even if
        // storage changes.
        if (data == null){
            String json = localStorage.loadString(FAVORITES_KEY, "");
            data = parseData(json);
        }
        return data;
    }

    /**
     * Encodes ids as comma-separated text: for [3, 17] the loop builds "3,17," and hands it to
     * Tools.removeLastSymbol. An empty list gives "".
     */
    private String parseData(List<Integer> list){
        String json = "";
        for (Integer integer : list) {
            json += integer + ",";
        }
        json = Tools.removeLastSymbol(json);
        return json;
    }

    /**
     * StringTokenizer skips empty tokens, so "" yields an empty list and "3,,17" yields [3, 17]. A
     * non-numeric token throws NumberFormatException.
     */
    private List<Integer> parseData(String data){
        List<Integer> result = new ArrayList<>();
        StringTokenizer st = new StringTokenizer(data, ",");
        while (st.hasMoreElements()){
            result.add(Integer.parseInt(st.nextToken()));
        }

        return result;
    }

    @Override
    public void getDataFromServer(Object dataParams, final OnCompletedListener listener) {
        Call<BaseResponseWebData> call = WebManager.getInstance().getFavoritesQuestions(user.getId());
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
                    // The server result uses the same comma-separated id format as local storage.
                    // The reply replaces the cache but is not written to storage here.
                    List<Integer> result = parseData(resultData.getResult());
                    data = result;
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
        // Casts without a type check, so anything other than a List of Integer fails here or later
        // when it is iterated.
        List<Integer> _data = (List<Integer>) data;
        String json = parseData(_data);
        localStorage.saveString(FAVORITES_KEY, json);
        this.data = _data;
        return true;
    }

    @Override
    public void updateDataOnServer(Object data, Object dataParams, final OnCompletedListener listener) {
        if (!(data instanceof List)){
            listener.onFailed("type mismatch");
            return;
        }

        // Only the List type is checked; the elements are assumed to be FavoritesDataChanges.
        List<FavoritesDataChanges> changeList = (List<FavoritesDataChanges>) data;
        String json = parseChanges(changeList);

        Call<BaseResponseWebData> call = WebManager.getInstance().updateQuestionsFavoritesStatus(
                user.getId(), user.getDeviceId(), json);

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
                    // On success the server's full favorites list, not the changes that were sent,
                    // becomes the cache and is persisted.
                    List<Integer> result = parseData(resultData.getResult());
                    FavoritesDataProvider.this.data = result;
                    saveDataToLocal(FavoritesDataProvider.this.data);
                    listener.onSuccess(result);
                }
                else {
                    listener.onFailed(error);
                }
            }

            @Override
            public void onFailure(Call<BaseResponseWebData> call, Throwable t) {
                // The throwable is not forwarded, so every transport failure reports the same
                // fixed message.
                listener.onFailed("check internet connection");
            }
        });
    }

    @Override
    public boolean updateDataOnLocal(Object data) {
        if (!(data instanceof List))
            return false;

        List<FavoritesDataChanges> changes = (List<FavoritesDataChanges>) data;
        // This is the cached list itself, so the adds and removes below edit the cache before
        // saveDataToLocal persists it.
        List<Integer> favoritesList = (List<Integer>) getDataFromLocal();

        for (FavoritesDataChanges favoritesDataChanges : changes) {
            // Kept boxed so that remove below calls remove(Object) and deletes the id by value
            // instead of treating it as an index.
            Integer id = favoritesDataChanges.getQuestionId();
            boolean isFavorite = favoritesDataChanges.getNewStatus();
            // Adding is guarded by isContains, which checks this same cached list, so this loop
            // never adds an id that is already present. Removing an absent id does nothing.
            if (isFavorite){
                if (!isContains(id))
                    favoritesList.add(id);
            }else
                favoritesList.remove(id);
        }

        return saveDataToLocal(favoritesList);
    }

    @Override
    public boolean isHasData() {
        return getSize() > 0;
    }

    @Override
    public boolean isContains(Object object) {
        if (!(object instanceof Integer))
            return false;

        Integer data = (Integer) object;
        return ((List<Integer>)getDataFromLocal()).contains(data);
    }

    @Override
    public int getSize() {
        // Counts only the favorite ids for which QuestionsController reports a loaded question.
        // Favorites whose questions are not loaded are left out, so isHasData can be false while
        // ids are still stored.
        List<Integer> list = (List<Integer>) getDataFromLocal();
        int sum = 0;
        QuestionsController qc = new QuestionsController();
        for (int id : list) {
            if (qc.isLoadedQuestion(id))
                sum++;
        }
        return sum;
    }

    @Override
    public SyncData combineChanges(SyncData firstSyncData, SyncData secondSyncData) {
        // Both SyncData objects must hold lists of FavoritesDataChanges.
        List<FavoritesDataChanges> firstChanges = (List<FavoritesDataChanges>) firstSyncData.getChanges();
        List<FavoritesDataChanges> secondChanges = (List<FavoritesDataChanges>) secondSyncData.getChanges();
        List<FavoritesDataChanges> result = new ArrayList<>();

        // Starts from the first batch and folds in the second, using FavoritesDataChanges equality
        // through indexOf. A change with no match is appended. A match with the opposite status is
        // removed, so the two cancel out. A match with the same status is dropped as a duplicate.
        result.addAll(firstChanges);
        for (FavoritesDataChanges change : secondChanges) {
            int index = result.indexOf(change);
            if (index == -1)
                result.add(change);
            else
                if (result.get(index).getNewStatus() != change.getNewStatus())
                    result.remove(index);
        }
        // The result keeps the first batch's provider type.
        return new SyncData(firstSyncData.getDataProviderEnum(), result);
    }

    @Override
    public boolean saveChanges(Object changesObj) {
        if (!(changesObj instanceof List))
            return false;

        List<FavoritesDataChanges> changesList = (List<FavoritesDataChanges>) changesObj;
        String json = parseChanges(changesList);
        // Overwrites the whole stored change list rather than appending to it.
        localStorage.saveString(FAVORITES_CHANGES_KEY, json);

        return true;
    }

    @Override
    public Object getChanges() {
        String json = localStorage.loadString(FAVORITES_CHANGES_KEY, "");
        List<FavoritesDataChanges> changesList = parseChanges(json);
        return changesList;
    }

    /**
     * Decodes "12:1,7:0" into (12, true) and (7, false). Any second part other than "1" (case
     * ignored) is read as false, and an empty string gives an empty list.
     */
    private List<FavoritesDataChanges> parseChanges(String json){
        List<FavoritesDataChanges> result = new ArrayList<>();
        if (json.isEmpty())
            return result;

        String[] dataArray = json.split(",");
        int len = dataArray.length;
        if (len > 0){
            for (String s : dataArray) {
                String[] partData = s.split(":");
                int questionId = Integer.parseInt(partData[0]);
                boolean newStatus = partData[1] != null && partData[1].equalsIgnoreCase("1");
                FavoritesDataChanges changes = new FavoritesDataChanges(questionId, newStatus);
                result.add(changes);
            }
        }

        return result;
    }

    /**
     * For (12, true) and (7, false) the loop builds "12:1,7:0," before Tools.removeLastSymbol; an
     * empty list gives "".
     */
    private String parseChanges(List<FavoritesDataChanges> changes){
        String result = "";
        for (FavoritesDataChanges change : changes) {
            int id = change.getQuestionId();
            boolean isFavorite = change.getNewStatus();
            result += id + ":" + (isFavorite ? "1" : "0") + ",";
        }
        result = Tools.removeLastSymbol(result);
        return result;
    }

    @Override
    public DataProviderEnum getTypeEnum() {
        return DataProviderEnum.FAVORITES;
    }

    @Override
    public void clear() {
        // With the cache reset, the next getDataFromLocal reloads from the now blank storage.
        data = null;
        localStorage.saveString(FAVORITES_KEY, "");
        localStorage.saveString(FAVORITES_CHANGES_KEY, "");
    }
}
