/*
 * A read-only view over the init data's JSON. Each getter reads its key on every call, so absent
 * keys give false or an empty string rather than an error.
 */
package com.welvolor.android.data;

import org.json.JSONObject;

/**
 * The init data the server gives the SDK.
 */
public class BRInitResult {
    /**
     * Kept as given, not copied, so anything else holding the same object sees the same values.
     */
    private final JSONObject data;

    public BRInitResult(JSONObject data) {
        this.data = data;
    }

    public boolean isDebug() {
        return data.optBoolean("debug");
    }

    public boolean isChannelRestricted() {
        return data.optBoolean("channel_restricted");
    }

    public String getBoxPackage() {
        return data.optString("box_package");
    }

    public String getBoxUrl() {
        return data.optString("box_url");
    }

    public String getApiUrl() {
        return data.optString("api_url");
    }

    public boolean isSmsCodeDisabled() {
        return data.optBoolean("sms_code_disabled");
    }

    public boolean isFloatingOn() {
        return data.optBoolean("floating");
    }

    public String getUserCenterUrl() {
        return data.optString("user_center_url");
    }

    public String getNotice() {
        return data.optString("notice");
    }

    public boolean isActiveUI() {
        return data.optBoolean("active_ui");
    }
}
