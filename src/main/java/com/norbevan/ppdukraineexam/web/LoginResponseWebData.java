/*
 * Holds a login reply decoded from JSON with Gson, mapping the keys ID, ProLeft and ERROR onto
 * fields reached through plain getters and setters.
 */
package com.norbevan.ppdukraineexam.web;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginResponseWebData {

    @SerializedName("ID")
    @Expose
    private String id;
    /**
     * Boxed Long, so a reply without ProLeft leaves this null rather than zero.
     */
    @SerializedName("ProLeft")
    @Expose
    private Long proLeft;
    /**
     * Filled only from the ERROR key and left null when the reply omits it.
     */
    @SerializedName("ERROR")
    @Expose
    private String error;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getProLeft() {
        return proLeft;
    }

    public void setProLeft(Long proLeft) {
        this.proLeft = proLeft;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
