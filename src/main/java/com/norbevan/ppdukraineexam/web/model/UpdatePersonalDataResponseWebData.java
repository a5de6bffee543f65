/*
 * Reply to the multipart personal-data update, holding the RESULT and ERROR strings and the
 * avatarUrl key. All three are null when their keys are absent, so callers must check the URL
 * before using it.
 */
package com.norbevan.ppdukraineexam.web.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdatePersonalDataResponseWebData {

    @SerializedName("RESULT")
    @Expose
    private String result;
    @SerializedName("ERROR")
    @Expose
    private String error;
    @SerializedName("avatarUrl")
    @Expose
    private String avatarUrl;

    public String getError() {
        return error;
    }

    public String getResult() {
        return result;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
