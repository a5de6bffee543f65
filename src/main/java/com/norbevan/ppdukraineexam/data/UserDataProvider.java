/*
 * Keeps one User in memory, built on first use from separate fields in a SecureStorage named after
 * this class and written back field by field through its SharedPreferences editor.
 * getDataFromServer logs the cached user in again and copies the response into that same object
 * through the static update method, without saving it. updateDataOnServer sends a given User's
 * personal data; on success it merges that user into the cached one, sets the avatar to the URL
 * the server returned, and saves the result. getDataFromServer and clear use the cached user
 * directly, so getDataFromLocal or saveDataToLocal must have set it first.
 */
package com.norbevan.ppdukraineexam.data;

import android.content.SharedPreferences;

import com.norbevan.ppdukraineexam.controller.SessionController;
import com.norbevan.ppdukraineexam.model.DataProvider;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.InsuranceEnum;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.storage.local.SecureStorage;
import com.norbevan.ppdukraineexam.web.WebManager;
import com.norbevan.ppdukraineexam.web.model.LoginResponseWebData;
import com.norbevan.ppdukraineexam.web.model.UpdatePersonalDataResponseWebData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This class is used to manipulate with User object which is stored on device
 */
public class UserDataProvider extends DataProvider {
    /**
     * Cached user. It stays null until getDataFromLocal or saveDataToLocal sets it, and after that
     * loads return this same instance without reading storage again.
     */
    private User user;
    private SecureStorage localStorage = new SecureStorage(UserDataProvider.class.getName());
    /**
     * One storage key per persisted User field. Renaming a key means values already saved under
     * the old name are no longer read back.
     */
    private final String USER_ID_KEY = "USER_ID_KEY";
    private final String USER_EMAIL_KEY = "USER_EMAIL_KEY";
    private final String USER_PASSWORD_KEY = "USER_PASSWORD_KEY";
    private final String USER_DEVICE_ID_KEY = "USER_DEVICE_ID_KEY";
    private final String USER_PRO_STATUS_END_DATE_KEY = "USER_PRO_STATUS_END_DATE_KEY";
    private final String USER_IS_SOCIAL_KEY = "USER_IS_SOCIAL_KEY";
    private final String USER_FIO_KEY = "USER_FIO_KEY";
    private final String USER_REGION_ID_KEY = "USER_REGION_ID_KEY";
    private final String USER_CITY_ID_KEY = "USER_CITY_ID_KEY";
    private final String USER_PHONE_KEY = "USER_PHONE_KEY";
    private final String USER_DRIVING_SCHOOL_ID_KEY = "USER_DRIVING_SCHOOL_ID_KEY";
    private final String USER_DRIVERS_LICENSE_KEY = "USER_DRIVERS_LICENSE_KEY";
    private final String USER_CAR_MODEL_KEY = "USER_CAR_MODEL_KEY";
    private final String USER_INSURANCE_KEY = "USER_INSURANCE_KEY";
    private final String USER_AVATAR_SRC_KEY = "USER_AVATAR_SRC_KEY";
    private final String IS_HAS_SITE_PRO_ACCOUNT_KEY = "IS_HAS_SITE_PRO_ACCOUNT_KEY";
    private final String GROUP_ID_KEY = "GROUP_ID_KEY";

    /**
     * Constructor that uses default type of storage - SharedPreferences
     */
    public UserDataProvider() {
    }

    /**
     * Requests User object from SharedPreferences and returns it
     *
     * @return User object
     */
    @Override
    public Object getDataFromLocal() {
        // Storage is read only when nothing is cached. A missing key takes the default passed
        // here, so on a fresh install the user has id 0, region 1, city 19, null strings, false
        // flags and insurance NO.
        if (user == null) {
            String email = localStorage.loadString(USER_EMAIL_KEY, null);
            String password = localStorage.loadString(USER_PASSWORD_KEY, null);
            String deviceId = localStorage.loadString(USER_DEVICE_ID_KEY, null);
            long proStatusEndDate = localStorage.loadLong(USER_PRO_STATUS_END_DATE_KEY, 0L);
            boolean isFromSocial = localStorage.loadBoolean(USER_IS_SOCIAL_KEY, false);
            int id = localStorage.loadInt(USER_ID_KEY, 0);
            String fio = localStorage.loadString(USER_FIO_KEY, null);
            int regionId = localStorage.loadInt(USER_REGION_ID_KEY, 1);
            int cityId = localStorage.loadInt(USER_CITY_ID_KEY, 19);
            String phone = localStorage.loadString(USER_PHONE_KEY, null);
            int drivingSchoolId = localStorage.loadInt(USER_DRIVING_SCHOOL_ID_KEY, 0);
            boolean driversLicense = localStorage.loadBoolean(USER_DRIVERS_LICENSE_KEY, false);
            String carModel = localStorage.loadString(USER_CAR_MODEL_KEY, null);
            // valueOf accepts only an exact constant name and throws IllegalArgumentException for
            // anything else; the stored text is whatever saveDataToLocal wrote from
            // getInsurance().toString().
            InsuranceEnum insurance = InsuranceEnum.valueOf(localStorage.loadString(USER_INSURANCE_KEY, "NO"));
            String avatarSrc = localStorage.loadString(USER_AVATAR_SRC_KEY, null);
            boolean isHasSiteProAccount = localStorage.loadBoolean(IS_HAS_SITE_PRO_ACCOUNT_KEY, false);
            int groupId = localStorage.loadInt(GROUP_ID_KEY, 0);

            // Arguments are passed by position, so their order must match the User constructor
            // exactly.
            user = new User(email, password, deviceId, proStatusEndDate, isFromSocial, id, fio, regionId,
                    cityId, phone, drivingSchoolId, driversLicense, carModel, insurance, avatarSrc, isHasSiteProAccount, groupId);
        }
        return user;
    }

    @Override
    public void getDataFromServer(Object value, final OnCompletedListener listener) {
        // Precondition: the cached user must already be set. An unauthorized user fails at once
        // with a null message, and no request is made.
        if (!user.isAuthorized()) {
            listener.onFailed(null);
            return;
        }

        // enqueue runs the login asynchronously and reports to exactly one of the two callback
        // methods below.
        WebManager.getInstance().loginUser(user, false).enqueue(new Callback<LoginResponseWebData>() {
            @Override
            public void onResponse(Call<LoginResponseWebData> call, Response<LoginResponseWebData> response) {
                LoginResponseWebData webData = response.body();
                // Retrofit's body() is null for an unsuccessful HTTP status as well as for an
                // empty body, so both cases report this same message.
                if (webData == null) {
                    listener.onFailed("Server side response is null");
                } else {
                    String error = webData.getError();
                    if (error == null) {
                        // The cached user is changed in place and then handed to the listener.
                        // Nothing is written to storage here, so the caller must call
                        // saveDataToLocal to keep the refreshed fields.
                        update(user, webData);
                        listener.onSuccess(user);
                    } else {
                        listener.onFailed(error);
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginResponseWebData> call, Throwable t) {
                // Covers network and conversion failures; the throwable's message may be null.
                listener.onFailed(t.getMessage());
            }
        });
    }

    @Override
    public boolean saveDataToLocal(Object value) {
        // A non-User value changes neither the cache nor storage.
        if (!(value instanceof User)) {
            return false;
        }

        // The given instance becomes the cache, so later calls to getDataFromLocal return this
        // same object.
        user = (User) value;
        // All puts go into one editor and are committed together by apply(), which updates the
        // in-memory preferences at once and writes to disk in the background.
        SharedPreferences.Editor editor = localStorage.getEditor();
        editor.putString(USER_EMAIL_KEY, user.getEmail());
        editor.putString(USER_PASSWORD_KEY, user.getPassword());
        editor.putString(USER_DEVICE_ID_KEY, user.getDeviceId());
        editor.putLong(USER_PRO_STATUS_END_DATE_KEY, user.getProStatusEndDate());
        editor.putBoolean(USER_IS_SOCIAL_KEY, user.isFromSocial());
        editor.putInt(USER_ID_KEY, user.getId());
        editor.putString(USER_FIO_KEY, user.getFio());
        editor.putInt(USER_REGION_ID_KEY, user.getRegionId());
        editor.putInt(USER_CITY_ID_KEY, user.getCityId());
        editor.putString(USER_PHONE_KEY, user.getPhone());
        editor.putInt(USER_DRIVING_SCHOOL_ID_KEY, user.getDrivingSchoolId());
        editor.putBoolean(USER_DRIVERS_LICENSE_KEY, user.isDriversLicense());
        editor.putString(USER_CAR_MODEL_KEY, user.getCarModel());
        // getInsurance() must not be null here. The enum's text is stored so that getDataFromLocal
        // can rebuild it with valueOf.
        String insurance = user.getInsurance().toString();
        editor.putString(USER_INSURANCE_KEY, insurance);
        editor.putString(USER_AVATAR_SRC_KEY, user.getAvatarSrc());
        editor.putBoolean(IS_HAS_SITE_PRO_ACCOUNT_KEY, user.isHasSiteProAccount());
        editor.putInt(GROUP_ID_KEY, user.getGroupId());
        editor.apply();
        return true;
    }

    @Override
    public void updateDataOnServer(Object value, Object extraData, final OnCompletedListener listener) {
        // A wrong type fails immediately, before any request.
        if (!(value instanceof User)) {
            listener.onFailed("type mismatch");
            return;
        }

        // This local variable hides the field. Inside the callback, user is the object sent to the
        // server and UserDataProvider.this.user is the cache.
        final User user = (User) value;
        String imagePath = user.getAvatarSrc();

        WebManager.getInstance().updateUserPersonalData(user, imagePath).enqueue(new Callback<UpdatePersonalDataResponseWebData>() {
            @Override
            public void onResponse(Call<UpdatePersonalDataResponseWebData> call, Response<UpdatePersonalDataResponseWebData> response) {
                UpdatePersonalDataResponseWebData webData = response.body();
                if (webData == null) {
                    listener.onFailed("Server side response is null");
                } else {
                    String error = webData.getError();
                    SessionController sessionController = new SessionController();
                    // When checkSessionValid returns false, neither onSuccess nor onFailed is
                    // called.
                    if (sessionController.checkSessionValid(error)) {
                        if (error == null) {
                            // Loads the cache if it is empty, copies the sent user into it through
                            // setup, and replaces the avatar with the server's URL. It then saves
                            // the cache and passes it, not the object that was sent, to the
                            // listener.
                            UserDataProvider.this.user = (User) getDataFromLocal();
                            UserDataProvider.this.user.setup(user);
                            UserDataProvider.this.user.setAvatarSrc(webData.getAvatarUrl());
                            saveDataToLocal(UserDataProvider.this.user);
                            listener.onSuccess(UserDataProvider.this.user);
                        } else {
                            listener.onFailed(error);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UpdatePersonalDataResponseWebData> call, Throwable t) {
                // Every transport failure reports this fixed message, and the throwable is not
                // used.
                listener.onFailed("check internet connection");
            }
        });
    }

    /**
     * Copies a login response onto user in place and does not save it. It is public static, so it
     * does not use or touch this provider's cache.
     */
    public static void update(User user, LoginResponseWebData webData) {
        user.setId(webData.getId());
        user.setFio(webData.getFio());
        user.setRegionId(webData.getRegionId());
        user.setCityId(webData.getCityId());
        user.setPhone(webData.getPhone());
        user.setDrivingSchoolId(webData.getDrivingSchoolId());
        // The server sends the licence flag as an int, and only 1 counts as true.
        user.setDriversLicense(webData.getDriversLicense() == 1);
        user.setCarModel(webData.getCarModel());
        // The server's insurance number is 1-based and is clamped into the enum's range. With 3
        // constants, maxIndex is 2, so 0 maps to index 0, 2 to index 1, and 9 to index 8, which is
        // capped at 2.
        int maxIndex = InsuranceEnum.values().length - 1;
        int insuranceIndex = Math.max(webData.getInsurance() - 1, 0);
        insuranceIndex = Math.min(insuranceIndex, maxIndex);
        user.setInsurance(InsuranceEnum.values()[insuranceIndex]);
        // Uses the larger of the two server values as the remaining pro time, treated as seconds.
        long proLeft = Math.max(webData.getProLeft().longValue(), webData.getTokenValidationResult());
        // The end time is stored in epoch seconds. For example, if now is 1,000,000 s and proLeft
        // is 3600, the end time is 1,003,600.
        user.setProStatusEndDate(System.currentTimeMillis() / 1000 + proLeft);
        user.setAvatarSrc(webData.getAvatarSrc());
        user.setHasSiteProAccount(webData.isHasSiteProAccount() == 1);
        user.setTokenValidationResult(webData.getTokenValidationResult());
        user.setGroupId(webData.getGroupId());
    }

    @Override
    public DataProviderEnum getTypeEnum() {
        return DataProviderEnum.USER;
    }

    @Override
    public void clear() {
        // Requires the cached user to be set. Its cleared state is saved, overwriting every stored
        // field.
        user.clear();
        saveDataToLocal(user);
    }

}
