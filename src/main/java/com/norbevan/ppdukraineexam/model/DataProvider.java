/*
 * Base class for sources of one kind of data, identified by getTypeEnum, that keep a local copy
 * and may sync with the server. Both server methods default to failing at once through
 * listener.onFailed(null), so subclasses without a server side need no override. Local loading,
 * saving and clearing are left to each subclass, and saveChanges and getChanges route through
 * them.
 */
package com.norbevan.ppdukraineexam.model;

public abstract class DataProvider {
    public void getDataFromServer(Object param, OnCompletedListener listener) {
        listener.onFailed(null);
    }

    public void updateDataOnServer(Object changes, Object param, OnCompletedListener listener) {
        listener.onFailed(null);
    }

    public abstract boolean saveDataToLocal(Object data);

    public abstract DataProviderEnum getTypeEnum();

    public abstract void clear();

    /**
     * Load data from local.
     * @return actual data
     */
    public abstract Object getDataFromLocal();

    /**
     * Calls by force reload from local
     * @return actual data
     */
    public Object reloadDataFromLocal() {
        // clear runs before getDataFromLocal, so loading starts from an emptied state.
        clear();
        return getDataFromLocal();
    }

    public boolean updateDataOnLocal(Object data) {
        return false;
    }

    /**
     * Combine two synced data into result
     */
    public SyncData combineChanges(SyncData previous, SyncData current) {
        // The default keeps only current and drops previous, so the newest changes win.
        return new SyncData(current.getDataProviderEnum(), current.getChanges());
    }

    public boolean isContains(Object data) {
        return false;
    }

    public boolean isForAuthorizedUser() {return true;}

    public boolean isHasData() {
        return false;
    }

    public int getSize() {
        return 0;
    }

    public boolean saveChanges(Object changes) {
        return saveDataToLocal(changes);
    }

    public Object getChanges() {
        return getDataFromLocal();
    }
}
