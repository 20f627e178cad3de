/*
 * Reads and writes SDK flags in the private preferences file "welvolor", looked up through
 * SdkCore's application on every call; apply saves in the background.
 */
package com.welvolor.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvolor.android.core.SdkCore;

/**
 * SDK values kept on the device.
 */
public class BRShared {
    private static final BRShared instance = new BRShared();

    public static BRShared getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        return SdkCore.getApplication().getSharedPreferences("welvolor", Context.MODE_PRIVATE);
    }

    public boolean isProtocolAgreed() {
        return preferences().getBoolean("protocol_agreed", false);
    }

    public void setProtocolAgreed(boolean agreed) {
        preferences().edit().putBoolean("protocol_agreed", agreed).apply();
    }

    public int getTopInset() {
        // Zero when nothing was ever stored; this class has no setter for it.
        return preferences().getInt("top_inset", 0);
    }
}
