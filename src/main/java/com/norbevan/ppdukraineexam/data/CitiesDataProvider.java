/*
 * Fetches the cities of one region from the server on demand and keeps them only in memory.
 * getDataFromServer clears the list, requests cities for the given region id and, on success,
 * converts them through CitiesController, stores them and passes them to the listener.
 * getDataFromLocal returns only the last successful result, or null.
 */
package com.norbevan.ppdukraineexam.data;

import com.norbevan.ppdukraineexam.controller.CitiesController;
import com.norbevan.ppdukraineexam.model.CityObject;
import com.norbevan.ppdukraineexam.model.DataProvider;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.web.WebManager;
import com.norbevan.ppdukraineexam.web.model.CitiesWebData;
import com.norbevan.ppdukraineexam.web.model.CityWebData;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CitiesDataProvider extends DataProvider {

    /**
     * Null before any fetch, while a fetch is pending, after a failed fetch and after clear.
     */
    private List<CityObject> data;

    @Override
    public Object getDataFromLocal() {
        return data;
    }

    @Override
    public void getDataFromServer(Object param, final OnCompletedListener listener) {
        // Cleared before the request, so a failed fetch leaves null instead of the previous
        // region's cities.
        data = null;

        // param must be an Integer region id; null throws NullPointerException on unboxing and any
        // other type throws ClassCastException.
        int regionId = (Integer) param;
        WebManager.getInstance().getCitiesByRegion(regionId).enqueue(new Callback<CitiesWebData>() {
            @Override
            public void onResponse(Call<CitiesWebData> call, Response<CitiesWebData> response) {
                CitiesWebData citiesWebData = response.body();
                if (citiesWebData == null){
                    listener.onFailed("Server side response is null");
                    return;
                }
                String error = citiesWebData.getError();
                List<CityWebData> citiesList = citiesWebData.getCities();

                // An empty or missing list counts as failure even without an error string, in
                // which case the listener gets a null message.
                if (error != null || citiesList == null || citiesList.size() <= 0) {
                    listener.onFailed(error);
                    return;
                }

                CitiesController citiesController = new CitiesController();
                data = citiesController.convert(citiesList);

                listener.onSuccess(data);
            }

            @Override
            public void onFailure(Call<CitiesWebData> call, Throwable t) {
                // Network or conversion failures pass the Throwable's message, which may be null.
                listener.onFailed(t.getMessage());
            }
        });
    }

    @Override
    public boolean saveDataToLocal(Object data) {
        // Nothing is persisted; cities live only in the field.
        return false;
    }

    @Override
    public DataProviderEnum getTypeEnum() {
        return DataProviderEnum.CITIES;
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
