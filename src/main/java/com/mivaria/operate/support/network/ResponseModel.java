/*
 * Reply model: judges success from the HTTP status and the JSON, then parses the result object.
 */
package com.mivaria.operate.support.network;

import org.json.JSONObject;

public interface ResponseModel {
    boolean isSuccess(int httpCode, JSONObject response);

    void parse(JSONObject response);
}
