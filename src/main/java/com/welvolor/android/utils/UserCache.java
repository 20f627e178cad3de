/*
 * Keeps login data in the application's private SharedPreferences file "welvolor_user". Each save
 * records the user name as the last account and stores the given encrypted string under a per-user
 * key, and the current user is rebuilt from that last account name alone.
 */
package com.welvolor.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvolor.android.bean.BRSdkUser;
import com.welvolor.android.core.SdkCore;

/**
 * The account last logged in on the device and the encrypted passwords kept for it.
 */
public class UserCache {

    /**
     * Every call looks the file up again through SdkCore.getApplication(), so these methods only
     * work once the SDK holds its Application; a null there throws NullPointerException.
     */
    private static SharedPreferences preferences() {
        return SdkCore.getApplication().getSharedPreferences("welvolor_user", Context.MODE_PRIVATE);
    }

    public static void savePassword(String userName, String encrypted) {
        // One editor writes both keys. apply() updates the in-memory values at once and writes to
        // disk later, so getPassword sees the new value straight away.
        preferences().edit().putString("account", userName).putString("password_" + userName, encrypted).apply();
    }

    public static String getPassword(String userName) {
        return preferences().getString("password_" + userName, null);
    }

    public BRSdkUser getCurrentUser() {
        BRSdkUser user = new BRSdkUser(false);
        user.setLogin(null, null, preferences().getString("account", null));
        return user;
    }
}
