/*
 * Serves achievement definitions read from AssetsStorage and caches them after the first read;
 * server fetch reports failure with a null message, and saving is not supported.
 */
package com.norbevan.ppdukraineexam.data;

import com.norbevan.ppdukraineexam.model.DataProvider;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.model.achievements.Achievement;
import com.norbevan.ppdukraineexam.storage.local.AssetsStorage;

import java.util.List;

public class AchievementsDataProvider extends DataProvider {

    private AssetsStorage localStorage;

    private List<Achievement> data;

    public AchievementsDataProvider(){
        localStorage = new AssetsStorage();
    }

    @Override
    public Object getDataFromLocal() {
        if (data == null){
            // Loaded once; clear drops the list so the next call reads the assets again.
            data = localStorage.loadAchievements();
        }
        return data;
    }

    @Override
    public void getDataFromServer(Object param, OnCompletedListener listener) {
        // No server source, so the listener always fails with a null message.
        listener.onFailed(null);
    }

    @Override
    public boolean saveDataToLocal(Object data) {
        return false;
    }

    @Override
    public DataProviderEnum getTypeEnum() {
        return DataProviderEnum.ACHIEVEMENTS;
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
