/*
 * Fetches the driving schools of one city from the server on demand and keeps them only in memory.
 * getDataFromServer clears the list, requests schools for the given city id and, on success,
 * converts them through DrivingSchoolsController, stores them and passes them to the listener.
 * getDataFromLocal returns only the last successful result, or null.
 */
package com.norbevan.ppdukraineexam.data;

import com.norbevan.ppdukraineexam.controller.DrivingSchoolsController;
import com.norbevan.ppdukraineexam.model.DataProvider;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.DrivingSchoolObject;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.web.WebManager;
import com.norbevan.ppdukraineexam.web.model.DrivingSchoolWebData;
import com.norbevan.ppdukraineexam.web.model.DrivingSchoolsWebData;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DrivingSchoolsDataProvider extends DataProvider {

    /**
     * Null before any fetch, while a fetch is pending, after a failed fetch and after clear.
     */
    private List<DrivingSchoolObject> data;

    @Override
    public Object getDataFromLocal() {
        return data;
    }

    @Override
    public void getDataFromServer(Object param, final OnCompletedListener listener) {
        // Cleared first, so a failed request does not leave the previous city's schools behind.
        data = null;

        // param must be an Integer city id; null throws NullPointerException on unboxing.
        int cityId = (Integer) param;
        WebManager.getInstance().getDrivingSchoolsByCity(cityId).enqueue(new Callback<DrivingSchoolsWebData>() {
            @Override
            public void onResponse(Call<DrivingSchoolsWebData> call, Response<DrivingSchoolsWebData> response) {
                DrivingSchoolsWebData drivingSchoolsWebData = response.body();
                // Retrofit gives a null body for unsuccessful HTTP responses too, so those also
                // end here.
                if (drivingSchoolsWebData == null){
                    listener.onFailed("Server side response is null");
                    return;
                }
                String error = drivingSchoolsWebData.getError();
                List<DrivingSchoolWebData> drivingSchoolsList = drivingSchoolsWebData.getDrivingSchools();

                // Only a missing list fails; an empty list is a success and reaches the listener
                // as an empty result.
                if (error != null || drivingSchoolsList == null) {
                    listener.onFailed(error);
                    return;
                }

                DrivingSchoolsController drivingSchoolsController = new DrivingSchoolsController();
                data = drivingSchoolsController.convert(drivingSchoolsWebData.getDrivingSchools());

                listener.onSuccess(data);
            }

            @Override
            public void onFailure(Call<DrivingSchoolsWebData> call, Throwable t) {
                // Network or conversion failures pass the Throwable's message, which may be null.
                listener.onFailed(t.getMessage());
            }
        });
    }

    @Override
    public boolean saveDataToLocal(Object data) {
        // Nothing is persisted; schools live only in the field.
        return false;
    }

    @Override
    public DataProviderEnum getTypeEnum() {
        return DataProviderEnum.DRIVING_SCHOOLS;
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
