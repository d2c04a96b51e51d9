/*
 * Holds the welcome response, filled by createFromJSON from the bg_url and update_type keys and
 * read through its getters.
 */
package com.qualatec.nciyuan.net.bean;

import org.json.JSONObject;

public class WelcomeResponseMessage extends BaseResponseMessage {
    private String ImageUrl;
    private String update_type;

    public String getUpdate_type() {
        return update_type;
    }

    public void setUpdate_type(String update_type) {
        this.update_type = update_type;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    @Override
    public void createFromJSON(JSONObject json) {
        ImageUrl = json.optString("bg_url");
        update_type = json.optString("update_type");

    }
}
