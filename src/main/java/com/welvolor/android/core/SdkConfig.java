/*
 * A singleton store of SDK settings with two lifetimes. Values parsed from the asset files
 * (config, sign config, channel) last for the process, while the init result, user, floating flag
 * and area codes are set by init and login and cleared by reset. The static getters read the one
 * instance, so callers never pass it around. Parsing never throws: bad JSON becomes an empty
 * object, and every lookup then falls back to its default of false or empty text.
 */
package com.welvolor.android.core;

import com.welvolor.android.bean.BRSdkUser;
import com.welvolor.android.data.AreaCode;
import com.welvolor.android.data.BRInitResult;
import com.welvolor.android.data.SdkConstants;
import com.welvolor.android.utils.BRUtils;
import com.welvolor.android.utils.UserCache;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the asset files give (config, sign config, channel) and what init and login set.
 */
public class SdkConfig {
    private static final SdkConfig instance = new SdkConfig();

    private JSONObject signConfig = new JSONObject();
    private JSONObject config = new JSONObject();
    private String channelId;
    private String channelKey;
    private BRInitResult initResult;
    private BRSdkUser user;
    private boolean floating;
    private final List<AreaCode> areaCodes = new ArrayList<>();
    private final UserCache userStore = new UserCache();

    public static SdkConfig getInstance() {
        return instance;
    }

    // clears what init and login set; the asset files' values stay
    public void reset() {
        initResult = null;
        user = null;
        floating = false;
        areaCodes.clear();
    }

    /**
     * Any parse failure, including null input, yields an empty object instead of an exception.
     */
    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (Throwable e) {
            return new JSONObject();
        }
    }

    public void loadSignConfig(String json) {
        signConfig = parse(json);
    }

    public static String getNativeKey(String defValue) {
        // Falls back to defValue when the sign config lacks the key or failed to parse.
        return instance.signConfig.optString("NativeKey", defValue);
    }

    public void loadConfig(String json) {
        config = parse(json);
    }

    public static boolean getBoolean(String key) {
        return instance.config.optBoolean(key);
    }

    public void setChannelInfo(String json) {
        // Empty channel text leaves any earlier id and key unchanged; non-empty text that fails to
        // parse sets both to empty strings.
        if (BRUtils.isEmpty(json)) {
            return;
        }
        JSONObject channel = parse(json);
        channelId = channel.optString("ChannelId");
        channelKey = channel.optString("ChannelKey");
    }

    public static String getChannelId() {
        return instance.channelId;
    }

    public static String getChannelKey() {
        return instance.channelKey;
    }

    public static String getAppId() {
        return instance.config.optString(SdkConstants.APP_ID_KEY);
    }

    public static String getAppKey() {
        return instance.config.optString(SdkConstants.APP_KEY_KEY);
    }

    public static boolean isFullscreen() {
        return getBoolean(SdkConstants.FULLSCREEN_KEY);
    }

    public static String getPluginClassName() {
        return instance.config.optString("PluginClass");
    }

    public static boolean isStethoEnabled() {
        return getBoolean("Stetho");
    }

    public static boolean isFloating() {
        return instance.floating;
    }

    public void setFloating(boolean floating) {
        this.floating = floating;
    }

    // the init data turns the entry on and a user is logged in
    public static boolean isFloatingEnabled() {
        // The null check comes first because initResult is null before init and after reset.
        return instance.initResult != null && instance.initResult.isFloatingOn() && isLogin();
    }

    public static BRInitResult getInitResult() {
        return instance.initResult;
    }

    public void setInitResult(BRInitResult initResult) {
        this.initResult = initResult;
    }

    public static String buildInitUrl(String path) {
        // This is plain concatenation: base "A/" and path "init" give "A/init", with no separator
        // added.
        return instance.config.optString("InitUrl") + path;
    }

    public static String buildApiUrl(String path) {
        // Call only after setInitResult, because initResult is read here without a null check.
        return instance.initResult.getApiUrl() + path;
    }

    public static boolean isSmsCodeDisabled() {
        return instance.initResult.isSmsCodeDisabled();
    }

    public void setSmsCodeConfig(JSONObject smsCodeConfig) {
        // The list is replaced rather than appended to; a missing area_codes array leaves it
        // empty.
        areaCodes.clear();
        JSONArray codes = smsCodeConfig.optJSONArray("area_codes");
        for (int i = 0; codes != null && i < codes.length(); i++) {
            JSONObject code = codes.optJSONObject(i);
            areaCodes.add(new AreaCode(code.optString("code"), code.optString("name")));
        }
    }

    public static List<AreaCode> getAreaCodes() {
        // Returns the live list rather than a copy, so a later setSmsCodeConfig or reset changes
        // what callers hold.
        return instance.areaCodes;
    }

    public static BRSdkUser getUser() {
        return instance.user;
    }

    public void setUser(BRSdkUser user) {
        this.user = user;
    }

    public static boolean isLogin() {
        // Logged in means a user exists and also holds a non-empty token, because the user object
        // is created at init, before any login.
        return instance.user != null && BRUtils.isNotEmpty(instance.user.getToken());
    }

    public void clearLogin() {
        // Keeps the user object and its activeUI flag but empties uid, token and name, which makes
        // isLogin return false.
        if (user != null) {
            user.setLogin(null, null, null);
        }
    }

    public static UserCache getUserStore() {
        return instance.userStore;
    }
}
