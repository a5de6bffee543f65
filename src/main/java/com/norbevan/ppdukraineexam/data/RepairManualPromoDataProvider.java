/*
 * Serves the repair manual promo list read from AssetsStorage, loading it on first use and keeping
 * it until clear. Saving returns false and the server fetch reports failure at once with no
 * message. The bundled assets are therefore the only source of this data. isForAuthorizedUser
 * returns false.
 */
package com.norbevan.ppdukraineexam.data;

import com.norbevan.ppdukraineexam.model.DataProvider;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.model.RepairManualPromo;
import com.norbevan.ppdukraineexam.storage.local.AssetsStorage;

import java.util.List;

public class RepairManualPromoDataProvider extends DataProvider {

    private List<RepairManualPromo> data;
    private AssetsStorage localStorage;

    public RepairManualPromoDataProvider() {
        localStorage = new AssetsStorage();
    }

    @Override
    public Object getDataFromLocal() {
        if (data == null) {
            // The list is loaded lazily, and the same instance is returned until clear resets the
            // cache.
            data = localStorage.loadRepairManualPromoList();
        }
        return data;
    }

    @Override
    public boolean saveDataToLocal(Object data) {
        return false;
    }

    @Override
    public void getDataFromServer(Object param, OnCompletedListener listener) {
        // There is no remote source: the listener's failure callback is invoked synchronously with
        // a null message.
        listener.onFailed(null);
    }

    @Override
    public DataProviderEnum getTypeEnum() {
        return DataProviderEnum.REPAIR_MANUAL_PROMO;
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
