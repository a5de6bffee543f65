/*
 * Keeps the changes that failed to reach the server in a local queue and sends them again later.
 * add() and clear() call SyncDataProvider directly. trySync() copies the queue and sends the
 * entries in order, each through the provider for its type, and tells SyncDataProvider to drop
 * each accepted entry before the next one is sent. waitingListeners is the shared state: it is
 * non-null exactly while a sync runs and collects every caller until finish() notifies them all.
 */
package com.norbevan.ppdukraineexam.controller;

import com.norbevan.ppdukraineexam.data.DataProviderFactory;
import com.norbevan.ppdukraineexam.data.SyncDataProvider;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.model.SyncData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The queue of changes that could not be sent to the server, kept by SyncDataProvider: one entry
 * per provider type, a later change of the same type merged into the queued one.
 */
public class SyncDataController {

    /**
     * Created by the first getInstance() call and kept for the process, so every caller shares one
     * provider and one waitingListeners.
     */
    private static SyncDataController instance;

    private SyncDataProvider provider;
    /**
     * Callers of the running sync, or null when none runs; finish() compares lists by identity, so
     * a list orphaned by clear() never resets a newer sync's list.
     */
    private List<OnCompletedListener> waitingListeners;

    private SyncDataController() {
        provider = new SyncDataProvider();
    }

    public static SyncDataController getInstance() {
        if (instance == null) {
            instance = new SyncDataController();
        }
        return instance;
    }

    public void add(DataProviderEnum dpe, Object changes) {
        update(new SyncData(dpe, changes), true);
    }

    /**
     * Adding and dropping both go through one params map; isAdd true queues or merges the entry,
     * false removes it.
     */
    private void update(SyncData syncData, boolean isAdd) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("FAILED_SYNC_KEY", syncData);
        params.put("IS_ADD_KEY", isAdd);
        provider.updateDataOnLocal(params);
    }

    public boolean isContains(DataProviderEnum dpe) {
        for (SyncData syncData : getQueue()) {
            if (syncData.getDataProviderEnum() == dpe) {
                return true;
            }
        }
        return false;
    }

    public boolean isHasData() {
        return provider.isHasData();
    }

    /**
     * Sends the queued changes one after another, each through a provider on the main store, and
     * drops each one the server accepts. onSuccess once the queue is sent; on the first failure
     * onFailed with its message, leaving that entry and the rest queued. A call made while a sync
     * runs waits for that sync's result, so no change is sent twice.
     */
    public void trySync(OnCompletedListener listener) {
        if (waitingListeners != null) {
            waitingListeners.add(listener);
            return;
        }
        final List<OnCompletedListener> listeners = waitingListeners = new ArrayList<>();
        listeners.add(listener);
        // This is a snapshot, so changes added while this sync runs are not sent now and stay
        // queued for the next trySync.
        final List<SyncData> queue = new ArrayList<>(getQueue());
        new OnCompletedListener() {
            // Starts at -1 so the first next() sends entry 0; an empty snapshot reports success at
            // once.
            private int index = -1;

            void next() {
                index++;
                if (index >= queue.size()) {
                    finish(listeners, null, true);
                    return;
                }
                SyncData syncData = queue.get(index);
                new DataProviderFactory().getDataProvider(syncData.getDataProviderEnum())
                        .updateDataOnServer(syncData.getChanges(), null, this);
            }

            @Override
            public void onSuccess(Object data) {
                // Drops the accepted entry before the next send starts, so each success is
                // recorded even if a later send fails.
                update(queue.get(index), false);
                next();
            }

            @Override
            public void onFailed(String message) {
                finish(listeners, message, false);
            }
        }.next();
    }

    private void finish(List<OnCompletedListener> listeners, String message, boolean isSuccess) {
        // Cleared before notifying, so a listener that calls trySync from its callback starts a
        // fresh sync instead of joining this finished list.
        if (waitingListeners == listeners) {
            waitingListeners = null;
        }
        for (OnCompletedListener listener : listeners) {
            if (isSuccess) {
                listener.onSuccess(null);
            } else {
                listener.onFailed(message);
            }
        }
    }

    private List<SyncData> getQueue() {
        return (List<SyncData>) provider.getDataFromLocal();
    }

    /**
     * Empties the queue; a sync still running no longer holds back new ones.
     */
    public void clear() {
        provider.clear();
        waitingListeners = null;
    }
}
