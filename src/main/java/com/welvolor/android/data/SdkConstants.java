/*
 * Shared constants for the SDK. They cover the version, asset config file names and the JSON keys
 * read from them, channel identifiers, a timeout, an icon size, a key string, the JavaScript
 * bridge name, and the server API paths.
 */
package com.welvolor.android.data;

/**
 * SDK 常量定义
 */
public interface SdkConstants {
    /**
     * VERSION_CODE 978 is SDK_VERSION 9.7.8 with the dots removed, so change the two together.
     */
    int VERSION_CODE = 978;
    String SDK_VERSION = "9.7.8";
    String SIGN_CONFIG_FILE = "welvolor_sign_config.json";
    String CONFIG_FILE = "welvolor_config.json";
    String CHANNEL_FILE = "welvolor_channel.json";
    String APP_ID_KEY = "AppId";
    String APP_KEY_KEY = "AppKey";
    String FULLSCREEN_KEY = "Fullscreen";
    /**
     * Dialogs compare the configured channel id with this value and apply the top inset only when
     * they match. InitDialog swaps in a PlatformPlugin only when the channel differs from it and
     * is restricted.
     */
    String MAIN_CHANNEL = "yxchannelmain";
    String GOOGLE_PLAY_CHANNEL = "googleplay";
    String BORAN_TAG = "boRan";
    /**
     * The value is in milliseconds, as the name and the L suffix show.
     */
    long TIMEOUT_MS = 3000L;
    int ICON_SIZE = 48;
    String RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCXVfYj8uxD08XhVbHOCMRW2FmY21PdAokpnWB1HNCDn4TBu7N/eNvV6MRgGAZyhFAq3okPy4FMVLCP7YX8bt/kU1kkQT2su0+m6wTivkMD6WIpij8nJjLuhk2HHeMptzfwdFecfGNnDYSzCUqUCzkB/ghBfqZQl5o31ttlwIYlyQIDAQAB";
    String JS_INTERFACE_NAME = "appAndroidJS";

    /**
     * API 路径常量
     */
    interface ApiPaths {
        /**
         * These are relative endpoint paths, each starting with a slash. InitDialog passes INIT to
         * SdkConfig.buildInitUrl and SMS_CODE to SdkConfig.buildApiUrl rather than using them as
         * full URLs.
         */
        String KF_POP_NOTIFY = "/kf_pop_notify";
        String INIT = "/init";
        String SMS_CODE = "/language/sms_code";
        String LOGIN_USER = "/login/user";
        String LOGIN_AUTH = "/login/auth";
        String LOGIN_PLATFORM = "/login/platform";
        String GAME_ROLE = "/game_role";
        String GAME_INIT = "/game/init";
        String CHECK_PAY_STATUS = "/game/check_pay_status";
        String LOGOUT = "/logout";
        String REG_GET_PHONE = "/reg/get_phone";
        String LOGIN_GET_PHONE = "/login/get_phone";
        String REG_USER_NAME = "/reg/user_name";
        String REG_AUTH_PHONE = "/reg/auth_phone";
        String LOGIN_AUTH_PHONE = "/login/auth_phone";
        String CRASH = "/crash";
        String INFO_IDENTIFY_SET = "/info/identify_set";
        String PHONE_BIND_GET_CODE = "/info/phone_bind/get_code";
        String PHONE_BIND_AUTH_CODE = "/info/phone_bind/auth_code";
        String TRUMPET_LIST = "/trumpet/list";
        String TRUMPET_ADD = "/trumpet/add";
        String TRUMPET_SET_REMARK = "/trumpet/set_remark";
        String TRUMPET_CHECK = "/trumpet/check";
        String GAME_SDK_IDENTIFY = "/game/sdk/identify";
        String HANDLE_REQUEST = "/handle_request";
        String AD_SDK_SEND_INFO = "/ad_sdk_send_info";
        String SDK_CHAT_INIT = "/sdk_chat_init";
    }
}
