/*
 * Keeps the list of pending sync entries (SyncData), each pairing a DataProviderEnum with that
 * provider's changes. Only the comma-separated provider type names are stored under
 * SYNC_CLASSES_KEY. The change payloads are stored and rebuilt by each provider itself, through
 * saveChanges and getChanges on instances made by DataProviderFactory. updateDataOnLocal adds,
 * merges or removes one entry and then rewrites the whole list through saveDataToLocal. The
 * constructor loads the list eagerly.
 */
package com.norbevan.ppdukraineexam.data;

import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.model.DataProvider;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.SyncData;
import com.norbevan.ppdukraineexam.storage.local.SecureStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SyncDataProvider extends DataProvider {

    public static String SYNC_CLASSES_KEY = "SYNC_CLASSES_KEY";
    private List<SyncData> data;
    private SecureStorage localStorage;

    public SyncDataProvider() {
        localStorage = new SecureStorage(SyncDataProvider.class.getName());
        getDataFromLocal();
    }

    @Override
    public Object getDataFromLocal() {
        if (data == null) {
            // An empty stored string still splits into one empty token, which valueOf rejects, so
            // it yields an empty list.
            data = new ArrayList<>();

            String syncClassesStr = localStorage.loadString(SYNC_CLASSES_KEY, "");

            String[] classes = syncClassesStr.split(",");

            for (String className : classes) {
                try {
                    // Names that are not DataProviderEnum constants throw IllegalArgumentException
                    // and are skipped. For example, "QUESTIONS,XYZ" produces one entry.
                    DataProviderEnum dpe = DataProviderEnum.valueOf(className);
                    DataProvider dataProvider = getDataProvider(dpe);
                    if (dataProvider != null) {
                        // Changes are rebuilt from the matching provider, so this list is only as
                        // current as what that provider last saved with saveChanges.
                        Object changes = dataProvider.getChanges();
                        SyncData syncData = new SyncData(dpe, changes);
                        data.add(syncData);
                    }
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        return data;
    }

    public DataProvider getDataProvider(DataProviderEnum dpe) {
        // Builds a new factory on every call and passes this provider's storage, so each lookup
        // gets a provider from that factory, not a shared instance.
        DataProviderFactory factory = new DataProviderFactory();
        return factory.getDataProvider(dpe, localStorage);
    }

    @Override
    public boolean saveDataToLocal(Object data) {
        if (!(data instanceof List)) {
            return false;
        }
        // The cast is unchecked, so every element must be a SyncData whose type maps to a non-null
        // provider, or the loop throws.
        List<SyncData> syncList = (List<SyncData>) data;
        String syncClassesStr = "";

        for (SyncData syncData : syncList) {
            DataProviderEnum dpe = syncData.getDataProviderEnum();
            // Each name gets a trailing comma: entries for QUESTIONS and REGIONS build
            // "QUESTIONS,REGIONS," before the last symbol is removed.
            syncClassesStr += dpe.toString() + ",";
            DataProvider dataProvider = getDataProvider(dpe);
            dataProvider.saveChanges(syncData.getChanges());
        }
        syncClassesStr = Tools.removeLastSymbol(syncClassesStr);
        localStorage.saveString(SYNC_CLASSES_KEY, syncClassesStr);
        this.data = syncList;
        return true;
    }

    @Override
    public boolean updateDataOnLocal(Object data) {
        if (!(data instanceof HashMap)) {
            return false;
        }

        HashMap<String, Object> params = (HashMap<String, Object>) data;
        // Expects the map keys FAILED_SYNC_KEY, holding a SyncData, and IS_ADD_KEY, holding a
        // Boolean.
        SyncData failedItem = (SyncData) params.get("FAILED_SYNC_KEY");
        Boolean isAdd = (Boolean) params.get("IS_ADD_KEY");
        this.data = (List<SyncData>) getDataFromLocal();

        if (isAdd) {
            // At most one entry per provider type is kept: a new item for a type that already has
            // an entry is merged with it rather than appended.
            SyncData oldItem = getItem(failedItem.getDataProviderEnum());
            if (oldItem == null) {
                this.data.add(failedItem);
            } else {
                DataProvider dataProvider = getDataProvider(failedItem.getDataProviderEnum());
                SyncData newItem = dataProvider.combineChanges(oldItem, failedItem);
                // A null from combineChanges leaves the old entry in place and drops the new one.
                if (newItem != null) {
                    this.data.remove(oldItem);
                    this.data.add(newItem);
                }
            }
        } else {
            // List.remove matches by SyncData.equals and removes the first match only.
            this.data.remove(failedItem);
        }

        return saveDataToLocal(this.data);
    }

    /**
     * Returns the first entry for the given type, or null when there is none.
     */
    private SyncData getItem(DataProviderEnum dpe) {
        this.data = (List<SyncData>) getDataFromLocal();
        for(SyncData data : this.data) {
            if (data.getDataProviderEnum() == dpe) {
                return data;
            }
        }
        return null;
    }

    @Override
    public boolean isHasData() {
        return ((List<SyncData>) getDataFromLocal()).size() > 0;
    }

    @Override
    public boolean isContains(Object data) {
        if (!(data instanceof SyncData)) {
            return false;
        }
        SyncData syncData = (SyncData) data;
        return ((List<SyncData>) getDataFromLocal()).contains(syncData);
    }

    @Override
    public int getSize() {
        return ((List<SyncData>) getDataFromLocal()).size();
    }

    @Override
    public DataProviderEnum getTypeEnum() {
        return DataProviderEnum.SYNC;
    }

    /**
     * Called when need to clear all local data
     */
    @Override
    public void clear() {
        // The empty string makes the next load produce an empty list.
        data = null;
        localStorage.saveString(SYNC_CLASSES_KEY, "");
    }
}
