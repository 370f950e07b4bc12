/*
 * Login reply model: isSuccess judges the reply, and parse fills account and token from the
 * response object.
 */
package com.mivaria.operate.api;

import com.mivaria.operate.support.network.ResponseModel;
import com.mivaria.operate.support.network.toolbox.JSONLint;

import org.json.JSONObject;

/**
 * The signed-in account, as the platform's login reply gives it.
 */
public class TheeUser implements ResponseModel {
    private String account;
    private String token;

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    @Override
    public boolean isSuccess(int httpCode, JSONObject response) {
        return new JSONLint().same(0, "code").notEmpty("result").on(response);
    }

    @Override
    public void parse(JSONObject response) {
        // optString returns an empty string for a missing key, so neither field is null after
        // parse.
        account = response.optString("account");
        token = response.optString("token");
    }

    @Override
    public String toString() {
        // Leaves the token out of the text.
        return "TheeUser{account=" + account + "}";
    }
}
