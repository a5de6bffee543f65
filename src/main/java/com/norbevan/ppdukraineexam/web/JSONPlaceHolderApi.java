/*
 * Declares the Retrofit service for the app's backend: each method builds a POST to the relative
 * path ".", which Retrofit resolves to the base URL itself, so every request goes to the same
 * address. The methods differ only in how the body is encoded and which model the converter fills
 * from the reply. Most send a URL-encoded form built from a string map; addComment, updateComment
 * and updateUserPersonalData send multipart bodies so files can travel with the fields. A method
 * only returns an unexecuted Call: nothing is sent until the caller runs execute or enqueue, and a
 * Call can run only once.
 */
package com.norbevan.ppdukraineexam.web;

import com.norbevan.ppdukraineexam.web.model.BaseResponseWebData;
import com.norbevan.ppdukraineexam.web.model.CitiesWebData;
import com.norbevan.ppdukraineexam.web.model.CommentWebData;
import com.norbevan.ppdukraineexam.web.model.DrivingSchoolsWebData;
import com.norbevan.ppdukraineexam.web.model.EmailIsFreeWebData;
import com.norbevan.ppdukraineexam.web.model.LoginResponseWebData;
import com.norbevan.ppdukraineexam.web.model.MyCommentsStatisticsWebData;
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

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * Интерфейс для работы с API
 */
public interface JSONPlaceHolderApi {

    /**
     * Each map entry becomes one name=value pair of the form body, and Retrofit throws
     * IllegalArgumentException for a null key or value when the request is built. The method name
     * is not sent and the path is shared, so whatever selects this operation on the server has to
     * be one of the map's entries; the same holds for every form method below.
     */
    @FormUrlEncoded
    @POST(".")
    Call<BaseResponseWebData> getUserQuestionsCategories(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(".")
    Call<BaseResponseWebData> updateUserQuestionsCategories(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(".")
    Call<BaseResponseWebData> getQuestionBankType(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(".")
    Call<BaseResponseWebData> updateQuestionBankType(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(".")
    Call<BaseResponseWebData> getLocale(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(".")
    Call<BaseResponseWebData> updateLocale(@FieldMap Map<String, String> params);

    /**
     * Parses into UserStatisticsWebData, while updateUserStatistics parses into its subclass,
     * which reads the same keys plus "rbaa".
     */
    @FormUrlEncoded
    @POST(".")
    Call<UserStatisticsWebData> getUserStatistics(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(".")
    Call<BaseResponseWebData> getFavoritesQuestions(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(".")
    Call<BaseResponseWebData> updateQuestionsFavoritesStatus(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(".")
    Call<BaseResponseWebData> getUserAchievements(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(".")
    Call<BaseResponseWebData> getQuestionBankLastUpdateTime(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(".")
    Call<BaseResponseWebData> updateAchievementStatistics(@FieldMap Map<String, String> params);

    /**
     * loginUser and activateUser share LoginResponseWebData, so an activation reply exposes the
     * same profile fields as a login reply.
     */
    @FormUrlEncoded
    @POST(".")
    Call<LoginResponseWebData> loginUser(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(".")
    Call<LoginResponseWebData> activateUser(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(".")
    Call<BaseResponseWebData> registerUser(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(".")
    Call<BaseResponseWebData> resendActivationEmail(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(".")
    Call<BaseResponseWebData> restorePassword(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(".")
    Call<BaseResponseWebData> changePassword(@FieldMap Map<String, String> params);

    /**
     * The boolean RESULT reads false when the key is missing or null, so a reply without it looks
     * the same as an address that is taken.
     */
    @FormUrlEncoded
    @POST(".")
    Call<EmailIsFreeWebData> emailIsFree(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(".")
    Call<UserCountWebData> getUsersCount(@FieldMap Map<String, String> params);

    /**
     * The List return type makes the converter expect a top-level JSON array rather than an object
     * with RESULT and ERROR keys; an object body fails the conversion.
     */
    @FormUrlEncoded
    @POST(".")
    Call<List<UserRatingWebData>> getUsersRating(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(".")
    Call<CitiesWebData> getCitiesByRegion(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(".")
    Call<DrivingSchoolsWebData> getDrivingSchoolsByCity(@FieldMap Map<String, String> params);

    /**
     * Expects a top-level JSON array, like getUsersRating; getMyComments uses the same element
     * type.
     */
    @FormUrlEncoded
    @POST(".")
    Call<List<CommentWebData>> getCommentsByQuestionId(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(".")
    Call<BaseResponseWebData> leaveGroup(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(".")
    Call<GetMyGroupResponseWebData> getMyGroup(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(".")
    Call<RateQuestionResponseWebData> rateQuestion(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(".")
    Call<GetQuestionRateStatusResponseWebData> getQuestionRateStatus(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(".")
    Call<GetEntitiesRateStatusResponseWebData> getEntitiesRateStatus(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(".")
    Call<UserCommentsWebData> getUserComments(@FieldMap Map<String, String> params);

    /**
     * Each map entry becomes a form-data part named by its key, and each array element is added as
     * its own part. A null array or a null element adds no part, so a comment can be sent without
     * files.
     */
    @Multipart
    @POST(".")
    Call<BaseResponseWebData> addComment(@PartMap Map<String, RequestBody> params,
                                         @Part MultipartBody.Part[] file);

    /**
     * Uses the same part layout as addComment, so only the fields the caller puts in the map tell
     * the two operations apart.
     */
    @Multipart
    @POST(".")
    Call<BaseResponseWebData> updateComment(@PartMap Map<String, RequestBody> params,
                                            @Part MultipartBody.Part[] file);

    @FormUrlEncoded
    @POST(".")
    Call<RateCommentResponseWebData> rateComment(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(".")
    Call<BaseResponseWebData> isHasSiteProAccount(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(".")
    Call<BaseResponseWebData> changePasswordUsingCode(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(".")
    Call<MyCommentsStatisticsWebData> getMyCommentsStatistics(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(".")
    Call<List<CommentWebData>> getMyComments(@FieldMap Map<String, String> params);

    /**
     * Takes one part rather than an array, so at most one file is sent, and a null part leaves it
     * out; the reply can carry avatarUrl.
     */
    @Multipart
    @POST(".")
    Call<UpdatePersonalDataResponseWebData> updateUserPersonalData(@PartMap Map<String, RequestBody> params,
                                                                   @Part MultipartBody.Part file);

    /**
     * The reply is parsed into the subclass, so it exposes every statistics getter plus
     * getRatingBeforeAndAfter.
     */
    @FormUrlEncoded
    @POST(".")
    Call<ResponseUserStatisticsWebData> updateUserStatistics(@FieldMap Map<String, String> params);
}
