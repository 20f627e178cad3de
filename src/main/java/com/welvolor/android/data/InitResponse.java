/*
 * Parses a server reply once in the constructor, which throws on invalid JSON. A missing or
 * non-object data field reads as an empty object, so getData gives "{}" and optString gives "".
 * Success needs code to be exactly 1; a missing code counts as 0.
 */
package com.welvolor.android.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer: {code, msg, data}; code 1 is success.
 */
public class InitResponse {
    private final JSONObject json;

    public InitResponse(String body) throws JSONException {
        json = new JSONObject(body);
    }

    public boolean isSuccess() {
        return json.optInt("code") == 1;
    }

    public String getMsg() {
        return json.optString("msg");
    }

    private JSONObject data() {
        JSONObject data = json.optJSONObject("data");
        return data == null ? new JSONObject() : data;
    }

    public String getData() {
        return data().toString();
    }

    public String optString(String key) {
        return data().optString(key);
    }

    public BRInitResult getInitResult() {
        return new BRInitResult(data());
    }

    public JSONObject getSmsCodeConfig() {
        return data();
    }
}
