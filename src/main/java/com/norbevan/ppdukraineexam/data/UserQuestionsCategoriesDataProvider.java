/*
 * Keeps the user's chosen question categories as a list of CategoryEnum, stored as one
 * semicolon-terminated string under a single key and cached in memory after the first load. The
 * two parseData overloads convert between that string and the list. A fetch from the server parses
 * the server's result string the same way but only passes the list to the listener, without
 * caching or saving it. An update sends the joined string and, on success, caches and stores the
 * new list. Both network calls take the user's id and device id from
 * DataControllerHelper.getUser().
 */
package com.norbevan.ppdukraineexam.data;

import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.model.CategoryEnum;
import com.norbevan.ppdukraineexam.model.DataProvider;
import com.norbevan.ppdukraineexam.model.DataProviderEnum;
import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.storage.local.SecureStorage;
import com.norbevan.ppdukraineexam.web.WebManager;
import com.norbevan.ppdukraineexam.web.model.BaseResponseWebData;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserQuestionsCategoriesDataProvider extends DataProvider {
    /**
     * Used when nothing is stored and written back by clear. It parses to a one-element list
     * holding the constant named B.
     */
    private final String DEFAULT_VALUE = "B";
    private final String USER_QUESTIONS_CATEGORIES_KEY = "USER_QUESTIONS_CATEGORIES_KEY";
    private SecureStorage localStorage;
    private List<CategoryEnum> categories;

    /**
     * Lets the caller supply the storage; the no-argument constructor uses a SecureStorage named
     * after this class.
     */
    public UserQuestionsCategoriesDataProvider(SecureStorage storage) {
        localStorage = storage;
    }

    public UserQuestionsCategoriesDataProvider() {
        this(new SecureStorage(UserQuestionsCategoriesDataProvider.class.getName()));
    }

    @Override
    public Object getDataFromLocal() {
        // The cached list stays in use until saveDataToLocal replaces it or clear resets it.
        if (categories == null) {
            String value = localStorage.loadString(USER_QUESTIONS_CATEGORIES_KEY, DEFAULT_VALUE);
            categories = parseData(value);
        }
        return categories;
    }

    /**
     * StringTokenizer skips empty tokens, so "A;B;" and "A;;B" both give [A, B], and "" gives an
     * empty list. An unknown name makes valueOf throw IllegalArgumentException.
     */
    private List<CategoryEnum> parseData(String value) {
        StringTokenizer tokenizer = new StringTokenizer(value, ";");
        List<CategoryEnum> list = new ArrayList<>();
        while (tokenizer.hasMoreElements()) {
            String categoryString = tokenizer.nextToken();
            list.add(CategoryEnum.valueOf(categoryString));
        }
        return list;
    }

    /**
     * Each entry is followed by ";", so [A, B] becomes "A;B;" and an empty list becomes "". The
     * trailing separator is dropped again when the string is parsed.
     */
    private String parseData(List<CategoryEnum> list) {
        String string = "";
        for (CategoryEnum category : list) {
            string += category.toString() + ";";
        }
        return string;
    }

    @Override
    public void getDataFromServer(Object value, final OnCompletedListener listener) {
        User user = DataControllerHelper.getUser();
        WebManager.getInstance().getUserQuestionsCategories(user.getId(), user.getDeviceId()).enqueue(new Callback<BaseResponseWebData>() {
            @Override
            public void onResponse(Call<BaseResponseWebData> call, Response<BaseResponseWebData> response) {
                BaseResponseWebData webData = response.body();
                if (webData == null) {
                    listener.onFailed("Server side response is null");
                } else {
                    String error = webData.getError();
                    if (error == null) {
                        // The parsed list goes only to the listener. Neither the cache nor storage
                        // changes, and this local variable hides the field.
                        List<CategoryEnum> categories = parseData(webData.getResult());
                        listener.onSuccess(categories);
                    } else {
                        listener.onFailed(error);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponseWebData> call, Throwable t) {
                listener.onFailed(t.getMessage());
            }
        });
    }

    @Override
    public boolean saveDataToLocal(Object value) {
        if (!(value instanceof List)) {
            return false;
        }

        // The instanceof check covers only List, so every element must be a CategoryEnum, or the
        // loop in parseData throws ClassCastException.
        List<CategoryEnum> categories = (List<CategoryEnum>) value;
        localStorage.saveString(USER_QUESTIONS_CATEGORIES_KEY, parseData(categories));
        // The caller's list instance itself becomes the cache, so later changes to that list show
        // up in getDataFromLocal but not in storage.
        this.categories = categories;
        return true;
    }

    @Override
    public void updateDataOnServer(Object value, Object appendData, final OnCompletedListener listener) {
        if (!(value instanceof List)) {
            listener.onFailed(null);
            return;
        }

        final User user = DataControllerHelper.getUser();
        final List<CategoryEnum> newCategories = (List<CategoryEnum>) value;
        WebManager.getInstance().updateUserQuestionsCategories(user.getId(), user.getDeviceId(), parseData(newCategories))
                .enqueue(new Callback<BaseResponseWebData>() {
                    @Override
                    public void onResponse(Call<BaseResponseWebData> call, Response<BaseResponseWebData> response) {
                        BaseResponseWebData webData = response.body();
                        if (webData == null) {
                            listener.onFailed("Server side response is null");
                        } else {
                            String error = webData.getError();
                            if (error == null) {
                                // The field is set before saving, and saveDataToLocal sets it
                                // again while writing the string to storage.
                                categories = newCategories;
                                saveDataToLocal(categories);
                                listener.onSuccess(categories);
                            } else {
                                listener.onFailed(error);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponseWebData> call, Throwable t) {
                        // Transport failures report a null message.
                        listener.onFailed(null);
                    }
                });
    }

    @Override
    public boolean updateDataOnLocal(Object value) {
        if (!(value instanceof List)) {
            return false;
        }

        List<CategoryEnum> categories = (List<CategoryEnum>) value;
        // Replaces the whole list rather than merging, exactly like saveDataToLocal.
        return saveDataToLocal(categories);
    }

    @Override
    public DataProviderEnum getTypeEnum() {
        return DataProviderEnum.USER_QUESTIONS_CATEGORIES;
    }

    @Override
    public void clear() {
        // With the cache cleared and the default stored, the next getDataFromLocal returns [B].
        categories = null;
        localStorage.saveString(USER_QUESTIONS_CATEGORIES_KEY, DEFAULT_VALUE);
    }
}
