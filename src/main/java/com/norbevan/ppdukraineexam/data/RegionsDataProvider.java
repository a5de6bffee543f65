/*
 * Serves the region list read once from AssetsStorage and cached in memory until clear.
 * saveDataToLocal always returns false and getDataFromServer always reports failure with no
 * message, so assets are the only source. isForAuthorizedUser returns false.
 */
package com.norbevan.ppdukraineexam.data;

import com.norbevan.ppdukraineexam.model.DataProvider;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.model.Region;
import com.norbevan.ppdukraineexam.storage.local.AssetsStorage;

import java.util.List;

public class RegionsDataProvider extends DataProvider {

     private List<Region> data;
     private AssetsStorage localStorage;

    public RegionsDataProvider() {
         localStorage = new AssetsStorage();
     }

    @Override
    public Object getDataFromLocal() {
        if (data == null) {
            // Assets are read only when the cache is empty, so repeated calls share one list
            // instance.
            data = localStorage.loadRegions();
        }
        return data;
    }

    @Override
    public boolean saveDataToLocal(Object data) {
        return false;
    }

    @Override
    public void getDataFromServer(Object param, OnCompletedListener listener) {
        // Fails immediately and synchronously through the listener, so callers get their failure
        // callback before this method returns.
        listener.onFailed(null);
    }

    @Override
    public DataProviderEnum getTypeEnum() {
        return DataProviderEnum.REGIONS;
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
