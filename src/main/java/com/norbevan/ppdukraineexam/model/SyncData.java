/*
 * Pairs a provider type with its pending changes for syncing, and DataProvider.combineChanges
 * merges two of these. toString calls changes.toString, so changes must be non-null there.
 */
package com.norbevan.ppdukraineexam.model;

public class SyncData {
    private DataProviderEnum dataProviderEnum;
    private Object changes;

    public SyncData(DataProviderEnum dataProviderEnum, Object changes) {
        this.dataProviderEnum = dataProviderEnum;
        this.changes = changes;
    }

    public DataProviderEnum getDataProviderEnum() {
        return dataProviderEnum;
    }

    public Object getChanges() {
        return changes;
    }

    @Override
    public String toString() {
        return dataProviderEnum + " " + changes.toString();
    }
}
