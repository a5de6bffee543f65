/*
 * Describes a promotion with a title, an image and a package name, built either from plain values
 * or from a JSON object.
 */
package com.norbevan.ppdukraineexam.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RepairManualPromo {
    private String title;
    private String image;
    private String packageName;

    public RepairManualPromo(String title, String image, String packageName) {
        this.title = title;
        this.image = image;
        this.packageName = packageName;
    }

    /**
     * Keys are read in the order title, image, package. A JSONException is only printed, so
     * reading stops and any later fields stay null; for example, a missing package key leaves
     * title and image set.
     */
    public RepairManualPromo(JSONObject jsonObject) {
        try {
            title = jsonObject.getString("title");
            image = jsonObject.getString("image");
            packageName = jsonObject.getString("package");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getPackageName() {
        return packageName;
    }
}
