/*
 * Holds the login identity. activeUI is fixed at creation, while setLogin replaces uid, token and
 * name together; SdkConfig.clearLogin sets all three to null to empty it on logout.
 */
package com.welvolor.android.bean;

/**
 * The platform user: set up from the init data, filled by login and emptied by logout.
 */
public class BRSdkUser {
    private final boolean activeUI;
    private String uid;
    private String token;
    private String userName;

    public BRSdkUser(boolean activeUI) {
        this.activeUI = activeUI;
    }

    public void setLogin(String uid, String token, String userName) {
        this.uid = uid;
        this.token = token;
        this.userName = userName;
    }

    public boolean isActiveUI() {
        return activeUI;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }
}
