/*
 * Builds Retrofit calls for a web service that takes an operation name and a JSON payload, and
 * also provides a plain streaming file download. Most request methods follow the same path. Each
 * fills a map whose "method" entry names the server operation and whose "data" entry holds a JSON
 * payload. It then stamps that JSON with client and API version fields through addRequestInfo,
 * prints it, and passes the map to the matching JSONPlaceHolderApi method from getJSONApi. Avatar
 * and comment-image uploads instead build a RequestBody map with toRequestBody and add multipart
 * file parts. The returned Call is not sent here; the caller must execute or enqueue it. The only
 * shared state is the singleton and the single Retrofit instance it builds.
 */
package com.norbevan.ppdukraineexam.web;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.LocalPropertyController;
import com.norbevan.ppdukraineexam.model.LanguageEnum;
import com.norbevan.ppdukraineexam.model.RateStatusEnum;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.model.question.QuestionBankTypeEnum;
import com.norbevan.ppdukraineexam.model.statistics.UserStatistics;
import com.norbevan.ppdukraineexam.model.statistics.UserStatisticsParams;
import com.norbevan.ppdukraineexam.view.rating.RangeEnum;
import com.norbevan.ppdukraineexam.view.rating.ValueTypeEnum;
import com.norbevan.ppdukraineexam.web.model.BaseResponseWebData;
import com.norbevan.ppdukraineexam.web.model.CitiesWebData;
import com.norbevan.ppdukraineexam.web.model.CommentWebData;
import com.norbevan.ppdukraineexam.web.model.DrivingSchoolsWebData;
import com.norbevan.ppdukraineexam.web.model.EmailIsFreeWebData;
import com.norbevan.ppdukraineexam.web.model.LoginResponseWebData;
import com.norbevan.ppdukraineexam.web.model.RateCommentResponseWebData;
import com.norbevan.ppdukraineexam.web.model.ResponseUserStatisticsWebData;
import com.norbevan.ppdukraineexam.web.model.UpdatePersonalDataResponseWebData;
import com.norbevan.ppdukraineexam.web.model.UserCountWebData;
import com.norbevan.ppdukraineexam.web.model.UserRatingWebData;
import com.norbevan.ppdukraineexam.web.model.UserStatisticsWebData;
import com.norbevan.ppdukraineexam.web.model.mygroup.GetMyGroupResponseWebData;
import com.norbevan.ppdukraineexam.web.model.question.GetEntitiesRateStatusResponseWebData;
import com.norbevan.ppdukraineexam.web.model.question.GetQuestionRateStatusResponseWebData;
import com.norbevan.ppdukraineexam.web.model.question.RateQuestionResponseWebData;
import com.norbevan.ppdukraineexam.web.model.usercomments.UserCommentsWebData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Класс для работы с методами веб-сервиса
 */

public class WebManager implements UserStatisticsParams {

    /**
     * Default server root; the constructor uses it only when the system property ppd.api.url is
     * absent. Setting that property redirects every request built through this class.
     */
    private final static String BASE_URL = "https://api.drivingexam.example";
    /**
     * Sent as "apiVersion" in every payload through addRequestInfo, so changing it changes what
     * all calls report to the server.
     */
    private final int apiVersion = 1;
    /**
     * Built once in the private constructor and reused by getJSONApi for every request.
     */
    private Retrofit mRetrofit;
    /**
     * Holds the single instance created by the first getInstance call.
     */
    private static WebManager mInstance;

    private WebManager() {
        // A lenient Gson lets the converter accept responses that are not strictly valid JSON,
        // such as unquoted names or single-quoted strings, instead of failing the call while
        // parsing.
        Gson gson = new GsonBuilder().setLenient().create();
        // The base URL is resolved once, here, so changing ppd.api.url after the first getInstance
        // call does not affect the existing instance.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("ppd.api.url", BASE_URL))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    //реализация Singleton для Retrofit
    public static WebManager getInstance() {
        // The instance is created on first use and then returned unchanged, so all callers share
        // one Retrofit configuration.
        if (mInstance == null) {
            mInstance = new WebManager();
        }
        return mInstance;
    }

    //получение экземпляра класса с описанием интерфейса
    public JSONPlaceHolderApi getJSONApi() {
        // Each call asks Retrofit for an implementation of JSONPlaceHolderApi; the request methods
        // call this once per request rather than keeping the result in a field.
        return mRetrofit.create(JSONPlaceHolderApi.class);
    }

    //добавление информации к запросам
    public void addRequestInfo(JSONObject json) throws JSONException {
        // Every request method calls this after adding its own fields, so these four keys end up
        // in each payload. JSONObject.put replaces an existing key, so a caller field with one of
        // these names would be overwritten. The version name and code are fixed literals, so the
        // reported values change only when these lines change.
        json.put("versionName", "1.6.1.8");
        json.put("versionCode", 81);
        json.put("platform", "android");
        json.put("apiVersion", apiVersion);
    }

    //запрос на проверку первичной доступности email пользователя
    public Call<EmailIsFreeWebData> emailIsFree(String email) {
        // The server dispatches on the "method" entry; the payload travels as one JSON string
        // under "data".
        Map<String, String> options = new HashMap<>();
        options.put("method", "emailIsFree");
        JSONObject data = new JSONObject();
        // If a put throws, the stack trace is printed and the request is still built with whatever
        // fields were added before the failure. The same pattern repeats in the request methods
        // below.
        try {
            data.put("email", email);
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        // Printed to standard output with the full payload. Methods whose payload carries a
        // password, code or token print only the operation name instead.
        System.out.println("APPNET: WEB: emailIsFree: " + data.toString());
        //отправляем запрос на проверку доступности email пользователя
        return getJSONApi().emailIsFree(options);
    }

    //запрос на регистрацию нового пользователя
    public Call<BaseResponseWebData> registerUser(User user) {
        Map<String, String> options = new HashMap<>();
        // Registration sends the name from getFio() and the cityId, but no regionId; only
        // updateUserPersonalData sends a region.
        options.put("method", "registerUser");
        JSONObject data = new JSONObject();
        try {
            data.put("email", user.getEmail());
            data.put("password", user.getPassword());
            data.put("name", user.getFio());
            data.put("cityId", user.getCityId());
            // The locale comes from DataControllerHelper at request time, not from the User
            // object.
            data.put("locale", DataControllerHelper.getLocale().toString());
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        //данные запроса содержат пароль, поэтому в лог не выводятся
        System.out.println("APPNET: WEB: registerUser");
        //отправляем запрос на регистрацию пользователя
        return getJSONApi().registerUser(options);
    }

    //запрос на повторную отправку письма для активации аккаунта
    public Call<BaseResponseWebData> resendActivationEmail(String email) {
        Map<String, String> options = new HashMap<>();
        options.put("method", "resendActivationEmail");
        JSONObject data = new JSONObject();
        try {
            data.put("email", email);
            // As in registration, the current locale is read from DataControllerHelper at request
            // time, not passed in by the caller.
            data.put("locale", DataControllerHelper.getLocale().toString());
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        System.out.println("APPNET: WEB: resendActivationEmail: " + data.toString());
        //отправляем запрос на повторную отправку письма для активации аккаунта
        return getJSONApi().resendActivationEmail(options);
    }

    //запрос на активацию аккаунта
    public Call<LoginResponseWebData> activateUser(String activationKey, String deviceId) {
        Map<String, String> options = new HashMap<>();
        options.put("method", "activateUser");
        JSONObject data = new JSONObject();
        try {
            data.put("activationKey", activationKey);
            data.put("deviceId", deviceId);
            // Key names are sent exactly as written and mix camelCase and snake_case, as with
            // deviceId next to device_type here. Renaming one changes the field the server
            // receives.
            data.put("device_type", "android");
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        //данные запроса содержат ключ активации, поэтому в лог не выводятся
        System.out.println("APPNET: WEB: activateUser");
        //отправляем запрос на активацию аккаунта
        return getJSONApi().activateUser(options);
    }

    //запрос на отправку кода для смены пароля пользователя
    public Call<BaseResponseWebData> restorePassword(String email) {
        Map<String, String> options = new HashMap<>();
        // The server operation name differs from the Java method name; only the string in "method"
        // reaches the server.
        options.put("method", "pRemindStep1");
        JSONObject data = new JSONObject();
        try {
            data.put("email", email);
            data.put("locale", DataControllerHelper.getLocale().toString());
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        System.out.println("APPNET: WEB: restorePassword: " + data.toString());
        //отправляем запрос на отправку кода для смены пароля пользователя
        return getJSONApi().restorePassword(options);
    }

    //запрос на смену пароля пользователя, используя код
    public Call<BaseResponseWebData> changePasswordUsingCode(String code, String password,
                                                             String email) {
        Map<String, String> options = new HashMap<>();
        options.put("method", "changePasswordUsingCode");
        JSONObject data = new JSONObject();
        try {
            // The code, new password and email travel together in one payload, so one request both
            // checks the code and sets the password.
            data.put("code", code);
            data.put("password", password);
            data.put("email", email);
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        //данные запроса содержат код и пароль, поэтому в лог не выводятся
        System.out.println("APPNET: WEB: changePasswordUsingCode");
        //отправляем запрос на смену пароля пользователя, используя код
        return getJSONApi().changePasswordUsingCode(options);
    }

    //запрос на авторизацию пользователя
    public Call<LoginResponseWebData> loginUser(User user, boolean isManualInput) {
        // Delegates to the full overload, taking email, password, device id and the social flag
        // from the User; the caller supplies only isManualInput.
        return loginUser(user.getEmail(), user.getPassword(), user.getDeviceId(), isManualInput,
                user.isFromSocial());
    }

    //запрос на авторизацию пользователя
    public Call<LoginResponseWebData> loginUser(String email, String password, String deviceId,
                                                boolean isManualInput, boolean isFromSocial) {
        Map<String, String> options = new HashMap<>();
        options.put("method", "loginUser");
        JSONObject data = new JSONObject();
        try {
            data.put("email", email);
            data.put("password", password);
            // Manual input is sent as 1 or 0, while is_from_social below is sent as a JSON true or
            // false, so the two flags have different wire types.
            data.put("is_manual_input", isManualInput ? 1 : 0);
            data.put("device_type", "android");
            data.put("deviceId", deviceId);
            data.put("is_from_social", isFromSocial);
            // A new LocalPropertyController is created for each login to read the stored purchase
            // token. When it returns null, the "token" key is left out entirely rather than sent
            // as null.
            String purchaseToken = new LocalPropertyController().getGoogleSubscriptionThreeMothsPurchaseToken();
            if (purchaseToken != null)
                data.put("token", purchaseToken);
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        //данные запроса содержат пароль и токен, поэтому в лог не выводятся
        System.out.println("APPNET: WEB: loginUser");
        //отправляем запрос на авторизацию пользователя
        return getJSONApi().loginUser(options);
    }

    //запрос на обновление личных данных пользователя
    public Call<UpdatePersonalDataResponseWebData> updateUserPersonalData(User user, String pathToAvatar) {
        // This request is multipart, so "method" and "data" are wrapped as RequestBody parts
        // through toRequestBody instead of plain strings.
        Map<String, RequestBody> options = new HashMap<>();
        options.put("method", toRequestBody("updateUserPersonalData"));
        JSONObject data = new JSONObject();
        try {
            data.put("userId", user.getId());
            data.put("deviceId", user.getDeviceId());
            data.put("name", user.getFio());
            data.put("regionId", user.getRegionId());
            data.put("cityId", user.getCityId());
            data.put("phone", user.getPhone());
            data.put("drivingSchoolId", user.getDrivingSchoolId());
            // The licence flag is encoded as 1 or 0.
            data.put("driversLicense", user.isDriversLicense() ? 1 : 0);
            data.put("carModel", user.getCarModel());
            // Insurance is sent as its enum ordinal plus one, so the first constant goes out as 1
            // and the second as 2. Reordering or inserting constants changes the numbers the
            // server receives. A null insurance makes ordinal() throw a NullPointerException,
            // which the JSONException catch does not handle.
            data.put("insurance", user.getInsurance().ordinal() + 1);
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The avatar stays null when the path is null or empty, and that null is passed to the API
        // call unchanged.
        MultipartBody.Part avatar = null;
        if (pathToAvatar != null && pathToAvatar.length() > 0) {
            // The File is not read here; OkHttp reads its contents when the request body is
            // written, so the file must still exist when the Call runs.
            final File file = new File(pathToAvatar);
            final RequestBody requestFile =
                    RequestBody.create(
                            MediaType.parse("multipart/form-data"),
                            file);
            // The part is named "avatar" and carries the file's own name as the upload filename.
            avatar =
                    MultipartBody.Part.createFormData("avatar", file.getName(), requestFile);
        }
        // "data" is wrapped only after the JSON is complete, because toRequestBody serialises it
        // at this point and later puts would not be included.
        options.put("data", toRequestBody(data));
        System.out.println("APPNET: WEB: updateUserPersonalData: " + data.toString() + " " + avatar);
        //отправляем запрос на обновление личных данных пользователя
        return getJSONApi().updateUserPersonalData(options, avatar);
    }

    //запрос на смену пароля пользователя
    public Call<BaseResponseWebData> changePassword(int userId, String deviceId,
                                                    String currentPassword, String newPassword) {
        // The old and new passwords go as oldPassword and newPassword, alongside userId and
        // deviceId as in the other account requests.
        Map<String, String> options = new HashMap<>();
        options.put("method", "changePassword");
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("deviceId", deviceId);
            data.put("oldPassword", currentPassword);
            data.put("newPassword", newPassword);
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        //данные запроса содержат пароли, поэтому в лог не выводятся
        System.out.println("APPNET: WEB: changePassword");
        //отправляем запрос на смену пароля пользователя
        return getJSONApi().changePassword(options);
    }

    //запрос на получение комментариев к вопросу
    public Call<List<CommentWebData>> getCommentsByQuestionId(int questionId) {
        Map<String, String> options = new HashMap<>();
        options.put("method", "getJsonComments");
        JSONObject data = new JSONObject();
        try {
            data.put("qid", questionId);
            // The question bank type is sent as its enum ordinal, read from DataControllerHelper
            // at call time.
            data.put("questionsType", DataControllerHelper.getQuestionBankType().ordinal());
            User user = DataControllerHelper.getUser();
            // An anonymous user's request goes out without userId and deviceId; only an authorized
            // user adds both.
            if (user.isAuthorized()) {
                data.put("userId", user.getId());
                data.put("deviceId", user.getDeviceId());
            }
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        System.out.println("APPNET: WEB: getCommentsByQuestionId: " + data.toString());
        //отправляем запрос на получение комментариев к вопросу
        return getJSONApi().getCommentsByQuestionId(options);
    }

    //запрос на получение комментариев, которые написал пользователь
    public Call<UserCommentsWebData> getUserComments(int userId, int currentPage, boolean byDate) {
        Map<String, String> options = new HashMap<>();
        options.put("method", "getUserComments");
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            // The server page number is always one more than currentPage: currentPage 0 is sent as
            // 1, and currentPage 2 as 3.
            data.put("paginationPage", currentPage + 1);
            // Any call with byDate false orders by "rate".
            data.put("orderBy", byDate ? "date" : "rate");
            // This method always sends isClear as 1.
            data.put("isClear", 1);
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        System.out.println("APPNET: WEB: getUserComments: " + data.toString());
        //отправляем запрос на получение комментариев, которые написал пользователь
        return getJSONApi().getUserComments(options);
    }

    //запрос на добавление комментария
    public Call<BaseResponseWebData> addComment(int userId, String deviceId, String commentText, int parentId,
                                                 int questionId, String[] pathToImages) {
        Map<String, RequestBody> options = new HashMap<>();
        options.put("method", toRequestBody("addComment"));
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("deviceId", deviceId);
            data.put("text", commentText);
            // parentId is sent unchanged. The question id goes out twice, as questionId and as
            // entityId, with entityType fixed to "question".
            data.put("parentId", parentId);
            data.put("questionId", questionId);
            data.put("entityType", "question");
            data.put("entityId", questionId);
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MultipartBody.Part[] images = null;
        // The parts array has the same length as pathToImages, so indexes line up with the input.
        // For paths {"a.jpg", "", "b.jpg"} the slots hold image0, null and image2; a blank path
        // leaves a null slot instead of shifting later images down.
        if (pathToImages != null && pathToImages.length > 0) {
            images = new MultipartBody.Part[pathToImages.length];
            for (int i = 0; i < pathToImages.length; i++) {
                String pathToImage = pathToImages[i];
                if (pathToImage != null && pathToImage.length() > 0) {
                    final File file = new File(pathToImage);
                    final RequestBody requestFile =
                            RequestBody.create(
                                    MediaType.parse("multipart/form-data"),
                                    file);
                    // Part names come from the array index (image0, image1 and so on), so the
                    // server sees a gap wherever an input path was blank.
                    images[i] =
                            MultipartBody.Part.createFormData("image" + i, file.getName(), requestFile);
                }
            }
        }
        options.put("data", toRequestBody(data));
        // images is an array, so the printout shows its identity string rather than the individual
        // parts.
        System.out.println("APPNET: WEB: addComment: " + data.toString() + " " + images);
        //отправляем запрос на добавление комментария
        return getJSONApi().addComment(options, images);
    }

    //запрос на обновление комментария
    public Call<BaseResponseWebData> updateComment(int userId, String deviceId, String commentText,
                                                 int commentId, String[] pathToImages) {
        Map<String, RequestBody> options = new HashMap<>();
        options.put("method", toRequestBody("updateComment"));
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("deviceId", deviceId);
            data.put("text", commentText);
            // commentId selects the comment being edited; unlike addComment, no question or entity
            // fields are sent.
            data.put("commentId", commentId);
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MultipartBody.Part[] images = null;
        // Same image handling as addComment: an array the size of pathToImages, a null slot for
        // each blank path, and parts named "image" plus the index.
        if (pathToImages != null && pathToImages.length > 0) {
            images = new MultipartBody.Part[pathToImages.length];
            for (int i = 0; i < pathToImages.length; i++) {
                String pathToImage = pathToImages[i];
                if (pathToImage != null && pathToImage.length() > 0) {
                    final File file = new File(pathToImage);
                    final RequestBody requestFile =
                            RequestBody.create(
                                    MediaType.parse("multipart/form-data"),
                                    file);
                    images[i] =
                            MultipartBody.Part.createFormData("image" + i, file.getName(), requestFile);
                }
            }
        }
        options.put("data", toRequestBody(data));
        System.out.println("APPNET: WEB: updateComment: " + data.toString() + " " + images);
        //отправляем запрос на обновление комментария
        return getJSONApi().updateComment(options, images);
    }

    //оценка комментария
    public Call<RateCommentResponseWebData> rateComment(int userId, String deviceId, RateStatusEnum status, int commentId) {
        Map<String, String> options = new HashMap<>();
        options.put("method", "rateComment");
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("deviceId", deviceId);
            data.put("commentId", commentId);
            // The status is sent as its RateStatusEnum ordinal, so the order of the enum constants
            // is part of the wire format.
            data.put("status", status.ordinal());
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        System.out.println("APPNET: WEB: rateComment: " + data.toString());
        //отправляем запрос на оценку комментария
        return getJSONApi().rateComment(options);
    }

    //запрос на получение категорий, из которых берутся вопросы
    public Call<BaseResponseWebData> getUserQuestionsCategories(int userId, String deviceId) {
        Map<String, String> options = new HashMap<>();
        options.put("method", "getUserQuestionsCategories");
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("deviceId", deviceId);
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        System.out.println("APPNET: WEB: getUserQuestionsCategories: " + data.toString());
        //отправляем запрос на получение категорий, из которых берутся вопросы
        return getJSONApi().getUserQuestionsCategories(options);
    }

    //запрос на обновление категорий, из которых берутся вопросы
    public Call<BaseResponseWebData> updateUserQuestionsCategories(int userId, String deviceId, String stringWithCategories) {
        Map<String, String> options = new HashMap<>();
        options.put("method", "updateUserQuestionsCategories");
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("deviceId", deviceId);
            // The categories string is passed through as given; nothing here builds, splits or
            // checks it.
            data.put("newCategories", stringWithCategories);
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        System.out.println("APPNET: WEB: updateUserQuestionsCategories: " + data.toString());
        //отправляем запрос на обновление категорий, из которых берутся вопросы
        return getJSONApi().updateUserQuestionsCategories(options);
    }

    //запрос на получение настройки языка
    public Call<BaseResponseWebData> getLocale(int userId, String deviceId) {
        Map<String, String> options = new HashMap<>();
        options.put("method", "getLocale");
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("deviceId", deviceId);
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        System.out.println("APPNET: WEB: getLocale: " + data.toString());
        //отправляем запрос на получение настройки языка
        return getJSONApi().getLocale(options);
    }

    //запрос на обновление настройки языка
    public Call<BaseResponseWebData> updateLocale(int userId, String deviceId, LanguageEnum language) {
        Map<String, String> options = new HashMap<>();
        options.put("method", "updateLocale");
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("deviceId", deviceId);
            // The language is sent as the result of its toString().
            data.put("newLocale", language.toString());
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        System.out.println("APPNET: WEB: updateLocale: " + data.toString());
        //отправляем запрос на обновление настройки языка
        return getJSONApi().updateLocale(options);
    }

    //запрос на получение избранных вопросов
    public Call<BaseResponseWebData> getFavoritesQuestions(int userId) {
        Map<String, String> options = new HashMap<>();
        options.put("method", "getFavoritesQuestions");
        JSONObject data = new JSONObject();
        try {
            // Only userId is sent here, without deviceId, unlike updateQuestionsFavoritesStatus
            // below.
            data.put("userId", userId);
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        System.out.println("APPNET: WEB: getFavoritesQuestions: " + data.toString());
        //отправляем запрос на получение избранных вопросов
        return getJSONApi().getFavoritesQuestions(options);
    }

    //запрос на обновление избранных вопросов
    public Call<BaseResponseWebData> updateQuestionsFavoritesStatus(int userId, String deviceId, String changes) {
        Map<String, String> options = new HashMap<>();
        options.put("method", "updateQuestionsFavoritesStatus");
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("deviceId", deviceId);
            // changes is sent as one opaque string in whatever format the caller built.
            data.put("changes", changes);
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        System.out.println("APPNET: WEB: updateQuestionsFavoritesStatus: " + data.toString());
        //отправляем запрос на обновление избранных вопросов
        return getJSONApi().updateQuestionsFavoritesStatus(options);
    }

    //запрос на получение рейтинга
    public Call<List<UserRatingWebData>> getUsersRating(RangeEnum range, int zone, ValueTypeEnum type) {
        Map<String, String> options = new HashMap<>();
        // The server operation is getJsonStatistics. Range and type are sent as their lower-cased
        // toString() values, and zone as a plain number.
        options.put("method", "getJsonStatistics");
        JSONObject data = new JSONObject();
        try {
            data.put("range", range.toString().toLowerCase());
            data.put("zone", zone);
            data.put("type", type.toString().toLowerCase());
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        System.out.println("APPNET: WEB: getUsersRating: " + data.toString());
        //отправляем запрос на получение рейтинга
        return getJSONApi().getUsersRating(options);
    }

    //запрос на количество пользователей
    public Call<UserCountWebData> getUsersCount() {
        Map<String, String> options = new HashMap<>();
        options.put("method", "getUsersCount");
        JSONObject data = new JSONObject();
        try {
            // Only the shared version fields are sent; this request carries no user data.
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        System.out.println("APPNET: WEB: getUsersCount: " + data.toString());
        //отправляем запрос на количество пользователей
        return getJSONApi().getUsersCount(options);
    }

    //запрос на получение статистики пользователя
    public Call<UserStatisticsWebData> getUserStatistics(int userId, String deviceId) {
        Map<String, String> options = new HashMap<>();
        options.put("method", "getUserStatistics");
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("deviceId", deviceId);
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        System.out.println("APPNET: WEB: getUserStatistics: " + data.toString());
        //отправляем запрос на получение статистики пользователя
        return getJSONApi().getUserStatistics(options);
    }

    //запрос на обновление статистики пользователя
    public Call<ResponseUserStatisticsWebData> updateUserStatistics(int userId, String deviceId,
                                                                    boolean isRated,
                                                                    UserStatistics statistics) {
        Map<String, String> options = new HashMap<>();
        options.put("method", "updateUserStatistics");
        JSONObject data = new JSONObject();
        try {
            // The payload starts from statistics.toString() parsed as JSON, so that string must be
            // a JSON object. If parsing throws, data keeps the empty object created above and none
            // of the later puts run, so "{}" is sent with no user or version fields. Because
            // userId, deviceId, isRated and the version fields are put after parsing, they replace
            // any keys of the same name coming from the statistics.
            data = new JSONObject(statistics.toString());
            data.put("userId", userId);
            data.put("deviceId", deviceId);
            // isRated is sent as 1 or 0.
            data.put("isRated", isRated ? 1 : 0);
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        System.out.println("APPNET: WEB: updateUserStatistics: " + data.toString());
        //отправляем запрос на обновление статистики пользователя
        return getJSONApi().updateUserStatistics(options);
    }

    //оценка вопроса
    public Call<RateQuestionResponseWebData> rateQuestion(int userId, String deviceId,
                                                          RateStatusEnum status, int questionId) {
        Map<String, String> options = new HashMap<>();
        // Question rating uses the generic rateEntity operation with entityType "question", while
        // comments use their own rateComment operation.
        options.put("method", "rateEntity");
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("deviceId", deviceId);
            data.put("entityType", "question");
            data.put("entityId", questionId);
            data.put("status", status.ordinal());
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        System.out.println("APPNET: WEB: rateQuestion: " + data.toString());
        //отправляем запрос на оценку вопроса
        return getJSONApi().rateQuestion(options);
    }

    //запрос на получение оценки вопроса пользователем
    public Call<GetQuestionRateStatusResponseWebData> getQuestionRateStatus(int questionId) {
        Map<String, String> options = new HashMap<>();
        options.put("method", "getQuestionRateStatus");
        JSONObject data = new JSONObject();
        try {
            data.put("questionId", questionId);
            User user = DataControllerHelper.getUser();
            // As with comments, userId and deviceId are added only for an authorized user;
            // otherwise the request carries just the question id.
            if (user.isAuthorized()) {
                data.put("userId", user.getId());
                data.put("deviceId", user.getDeviceId());
            }
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        System.out.println("APPNET: WEB: getQuestionRateStatus: " + data.toString());
        //отправляем запрос на получение оценки вопроса пользователем
        return getJSONApi().getQuestionRateStatus(options);
    }

    //запрос на получение оценок вопросов пользователем
    public Call<GetEntitiesRateStatusResponseWebData> getEntitiesRateStatus(String questionIds) {
        Map<String, String> options = new HashMap<>();
        options.put("method", "getEntityRateStatus");
        JSONObject data = new JSONObject();
        try {
            data.put("entityType", "question");
            // questionIds is sent as a single string under entityIds. The caller must build that
            // string; nothing here splits or checks it.
            data.put("entityIds", questionIds);
            User user = DataControllerHelper.getUser();
            if (user.isAuthorized()) {
                data.put("userId", user.getId());
                data.put("deviceId", user.getDeviceId());
            }
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        System.out.println("APPNET: WEB: getEntitiesRateStatus: " + data.toString());
        //отправляем запрос на получение оценок вопросов пользователем
        return getJSONApi().getEntitiesRateStatus(options);
    }

    //запрос на получение типа вопросов
    public Call<BaseResponseWebData> getQuestionBankType(int userId, String deviceId) {
        Map<String, String> options = new HashMap<>();
        options.put("method", "getQuestionBankType");
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("deviceId", deviceId);
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        System.out.println("APPNET: WEB: getQuestionBankType: " + data.toString());
        //отправляем запрос на получение типа вопросов
        return getJSONApi().getQuestionBankType(options);
    }

    //запрос на обновление типа вопросов
    public Call<BaseResponseWebData> updateQuestionBankType(int userId, String deviceId,
                                                            QuestionBankTypeEnum questionBankType) {
        Map<String, String> options = new HashMap<>();
        options.put("method", "updateQuestionBankType");
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("deviceId", deviceId);
            // newType is the QuestionBankTypeEnum ordinal, the same encoding sent as questionsType
            // with comment requests.
            data.put("newType", questionBankType.ordinal());
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        System.out.println("APPNET: WEB: updateQuestionBankType: " + data.toString());
        //отправляем запрос на обновление типа вопросов
        return getJSONApi().updateQuestionBankType(options);
    }

    //запрос на время последнего обновления вопросов
    public Call<BaseResponseWebData> getQuestionBankLastUpdateTime() {
        Map<String, String> options = new HashMap<>();
        // The server operation is getLastQuestionsUpdate; only the version fields are sent.
        options.put("method", "getLastQuestionsUpdate");
        JSONObject data = new JSONObject();
        try {
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        System.out.println("APPNET: WEB: getLastQuestionsUpdate: " + data.toString());
        //отправляем запрос на время последнего обновления вопросов
        return getJSONApi().getQuestionBankLastUpdateTime(options);
    }

    //запрос на получение статистики пользователя по ачивкам
    public Call<BaseResponseWebData> getAchievementStatistics(int userId, String deviceId) {
        Map<String, String> options = new HashMap<>();
        // The server operation is getUserAchievements, which differs from this method's name.
        options.put("method", "getUserAchievements");
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("deviceId", deviceId);
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        System.out.println("APPNET: WEB: getUserAchievements: " + data.toString());
        //отправляем запрос на получение статистики пользователя по ачивкам
        return getJSONApi().getUserAchievements(options);
    }

    //запрос на обновление статистики пользователя по ачивкам
    public Call<BaseResponseWebData> updateAchievementStatistics(int userId, String deviceId, String changes) {
        Map<String, String> options = new HashMap<>();
        options.put("method", "updateAchievementStatistics");
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("deviceId", deviceId);
            // changes is forwarded as one string in the caller's format, as with favourites.
            data.put("changes", changes);
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        System.out.println("APPNET: WEB: updateAchievementStatistics: " + data.toString());
        //отправляем запрос на обновление статистики пользователя по ачивкам
        return getJSONApi().updateAchievementStatistics(options);
    }

    //запрос на получение группы участника
    public Call<GetMyGroupResponseWebData> getMyGroup(int userId, String deviceId) {
        Map<String, String> options = new HashMap<>();
        options.put("method", "getMyGroup");
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("deviceId", deviceId);
            // The current locale is added here, as in registration and the city and school
            // lookups.
            data.put("locale", DataControllerHelper.getLocale().toString());
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        System.out.println("APPNET: WEB: getMyGroup: " + data.toString());
        //отправляем запрос на получение группы участника
        return getJSONApi().getMyGroup(options);
    }

    //запрос на выход из группы участника
    public Call<BaseResponseWebData> leaveGroup(int userId, String deviceId) {
        Map<String, String> options = new HashMap<>();
        options.put("method", "leaveGroup");
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("deviceId", deviceId);
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        System.out.println("APPNET: WEB: leaveGroup: " + data.toString());
        //отправляем запрос на выход из группы участника
        return getJSONApi().leaveGroup(options);
    }

    //запрос на получение списка городов определенной области
    public Call<CitiesWebData> getCitiesByRegion(int regionId) {
        Map<String, String> options = new HashMap<>();
        options.put("method", "getCitiesByRegion");
        JSONObject data = new JSONObject();
        try {
            data.put("regionId", regionId);
            // No user fields are sent; the lookup depends only on the region id and the current
            // locale.
            data.put("locale", DataControllerHelper.getLocale().toString());
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        System.out.println("APPNET: WEB: getCitiesByRegion: " + data.toString());
        //отправляем запрос на получение списка городов определенной области
        return getJSONApi().getCitiesByRegion(options);
    }

    //запрос на получение списка автошкол определенного города
    public Call<DrivingSchoolsWebData> getDrivingSchoolsByCity(int cityId) {
        Map<String, String> options = new HashMap<>();
        options.put("method", "getDrivingSchoolsByCity");
        JSONObject data = new JSONObject();
        try {
            data.put("cityId", cityId);
            // The same shape as the city lookup, keyed by cityId.
            data.put("locale", DataControllerHelper.getLocale().toString());
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        System.out.println("APPNET: WEB: getDrivingSchoolsByCity: " + data.toString());
        //отправляем запрос на получение списка автошкол определенного города
        return getJSONApi().getDrivingSchoolsByCity(options);
    }

    /**
     * Wraps a string as a text/plain part; multipart requests use it for their "method" entry.
     */
    public RequestBody toRequestBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * Serialises the JSON when called, as an application/json part; keys added to the object
     * afterwards are not included.
     */
    public RequestBody toRequestBody(JSONObject value) {
        return RequestBody.create(MediaType.parse("application/json"), value.toString());

    }

    //запрос на проверку, есть ли у пользователя pro-аккаунт на сайте
    public Call<BaseResponseWebData> isHasSiteProAccount(int userId, String deviceId) {
        Map<String, String> options = new HashMap<>();
        options.put("method", "isHasSiteProAccount");
        JSONObject data = new JSONObject();
        try {
            // The same userId and deviceId payload as the other account queries.
            data.put("userId", userId);
            data.put("deviceId", deviceId);
            addRequestInfo(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        options.put("data", data.toString());
        System.out.println("APPNET: WEB: isHasSiteProAccount: " + data.toString());
        //отправляем запрос на проверку, есть ли у пользователя pro-аккаунт на сайте
        return getJSONApi().isHasSiteProAccount(options);
    }

    //скачивание файла
    public void downloadFile(String fileURL, File outputFile) throws Exception {
        // This download bypasses Retrofit and the configured base URL. fileURL must be absolute,
        // or new URL throws MalformedURLException, and the download runs synchronously on the
        // calling thread.
        URL url = new URL(fileURL);
        URLConnection connection = url.openConnection();
        // getContentLength returns -1 when no length is known, including lengths beyond int range;
        // that value disables the size check below.
        long fileLength = connection.getContentLength();

        // getInputStream connects here; if it throws, nothing has been created on disk and no
        // stream needs closing.
        DataInputStream dis = new DataInputStream(connection.getInputStream());
        try {
            // The boolean result is ignored: for an existing file this returns false, and
            // FileOutputStream then truncates that file.
            outputFile.createNewFile();
            DataOutputStream fos = new DataOutputStream(new FileOutputStream(outputFile));
            try {
                // Copies in 8192-byte chunks and counts the bytes so the total can be checked
                // against the announced length.
                byte[] buffer = new byte[8192];
                long total = 0;
                int read;
                while ((read = dis.read(buffer)) != -1) {
                    fos.write(buffer, 0, read);
                    total += read;
                }
                // A short transfer counts as failure. With a content length of 1000 and only 600
                // bytes received, total < fileLength and an EOFException is thrown. Receiving more
                // bytes than announced is accepted.
                if (fileLength >= 0 && total < fileLength) {
                    throw new EOFException();
                }
                fos.flush();
            } catch (Exception e) {
                fos.close();
                outputFile.delete();
                throw e;
            }
            // On success the output is closed here; the finally block closes the input stream
            // whether the copy succeeds or fails.
            fos.close();
        } finally {
            dis.close();
        }
    }
}
