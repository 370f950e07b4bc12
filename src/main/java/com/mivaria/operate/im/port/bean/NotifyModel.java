package com.mivaria.operate.im.port.bean;

import org.json.JSONObject;

/**
 * A notification that the IM server pushed, as the JSON line it came in.
 */
public class NotifyModel {
    public final String id;
    public final String title;
    public final String content;
    public final String json;

    public NotifyModel(JSONObject json) {
        id = json.optString("id");
        title = json.optString("title");
        content = json.optString("content");
        this.json = json.toString();
    }
}
