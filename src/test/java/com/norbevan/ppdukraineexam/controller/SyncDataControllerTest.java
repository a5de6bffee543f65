/*
 * Exercises the offline sync queue. Favorite changes go through
 * DataController.updateDataSynchronized. While ApiServer is unreachable, the changes are merged
 * into SyncDataController's queue and persisted, so a fresh SyncDataProvider reads them back.
 * Listener callbacks arrive asynchronously; they are collected in order in results and consumed
 * one at a time by await. Once the server is reachable, trySync sends the queue and empties
 * storage.
 */
package com.norbevan.ppdukraineexam.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norbevan.ppdukraineexam.AppHost;
import com.norbevan.ppdukraineexam.data.SyncDataProvider;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.FavoritesDataChanges;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.model.SyncData;
import com.norbevan.ppdukraineexam.stubs.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncDataControllerTest {

    /**
     * Holds one entry per callback, success or failure, in arrival order.
     */
    private final List<Object> results = new ArrayList<>();
    private final OnCompletedListener record = new OnCompletedListener() {
        @Override
        public void onSuccess(Object data) {
            // A null success payload is recorded as "ok" so it can be compared like other results.
            results.add(data == null ? "ok" : data);
        }

        @Override
        public void onFailed(String message) {
            results.add(message);
        }
    };

    private Object await() {
        // Position of the next result. await waits for exactly one more callback than is already
        // recorded and returns it, so each call consumes one result.
        int size = results.size() + 1;
        AppHost.runUntil(() -> results.size() >= size);
        return results.get(size - 1);
    }

    /** Toggles favorites as the test screen's star does. */
    private Object favorite(FavoritesDataChanges... changes) {
        DataController.getInstance().updateDataSynchronized(DataProviderEnum.FAVORITES, Arrays.asList(changes), record);
        return await();
    }

    /** The queue as a fresh provider reads it back from storage, e.g. "FAVORITES 7+". */
    private static String stored() {
        StringBuilder text = new StringBuilder();
        // Unchecked casts: the stored queue and each entry's changes are read as lists of SyncData
        // and FavoritesDataChanges.
        for (SyncData data : (List<SyncData>) new SyncDataProvider().getDataFromLocal()) {
            text.append(data.getDataProviderEnum());
            for (FavoritesDataChanges change : (List<FavoritesDataChanges>) data.getChanges()) {
                text.append(" ").append(change.getQuestionId()).append(change.getNewStatus() ? "+" : "-");
            }
        }
        return text.toString();
    }

    @Test
    public void queueMergesPersistsKeepsRefusedChangesAndSends() throws Exception {
        AppHost.startHome();
        // the singleton keeps the storage of the activity it was first made with (an earlier test's)
        Field instance = SyncDataController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppHost.logIn("sync-queue@example.com", "secret1");
        SyncDataController sync = SyncDataController.getInstance();
        String refused = "Server side response is null";
        ApiServer.setUnreachable(true);
        // finally clears the unreachable flag even if an assert inside fails.
        try {
            assertEquals(refused, favorite(new FavoritesDataChanges(105, true)));
            assertEquals("FAVORITES 105+", stored());
            // Turning 105 off cancels the queued 105-on change, so the merged queue holds only 107
            // on. Local favorites already reflect that merged result.
            assertEquals(refused, favorite(new FavoritesDataChanges(107, true), new FavoritesDataChanges(105, false)));
            assertEquals("FAVORITES 107+", stored());
            assertEquals(Arrays.asList(107), DataController.getInstance().getDataFromLocal(DataProviderEnum.FAVORITES));

            // A manual sync while the server is unreachable fails with the same message and leaves
            // the queue unchanged.
            sync.trySync(record);
            assertEquals(refused, await());
            assertTrue(sync.isContains(DataProviderEnum.FAVORITES));
            assertEquals("FAVORITES 107+", stored());
        } finally {
            ApiServer.setUnreachable(false);
        }

        // Once the server is reachable, sync succeeds, the queue and its storage are empty, and
        // the server reports 107 as the only favorite.
        sync.trySync(record);
        assertEquals("ok", await());
        assertFalse(sync.isHasData());
        assertEquals("", stored());
        DataController.getInstance().getDataSynchronized(DataProviderEnum.FAVORITES, record);
        assertEquals(Arrays.asList(107), await());

        // add and clear act on the queue directly, and clear also empties what storage holds.
        sync.add(DataProviderEnum.FAVORITES, Arrays.asList(new FavoritesDataChanges(3, true)));
        assertTrue(sync.isHasData());
        sync.clear();
        assertFalse(sync.isHasData());
        assertEquals("", stored());
    }
}
