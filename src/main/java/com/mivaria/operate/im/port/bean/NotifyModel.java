package com.mivaria.operate.im.port.bean;

import org.json.JSONObject;

/**
 * A notification that the IM server pushed, as the JSON line it came in.
 */
public class NotifyModel {
    public final String json;

    public NotifyModel(JSONObject json) {
        // Only the text form is kept, so later changes to the JSONObject are not seen.
        this.json = json.toString();
    }
}
