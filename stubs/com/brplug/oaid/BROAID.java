// Stands in for the OAID library (a device service): it answers the device's ANDROID_ID.
package com.brplug.oaid;

import android.content.Context;
import android.provider.Settings;

public class BROAID {
    private static final BROAID INSTANCE = new BROAID();
    private Context context;

    public static BROAID getInstance() {
        return INSTANCE;
    }

    public void onAttach(Context base) {
        context = base;
    }

    public void getOAID(Context context, BROAIDListener listener) {
        Context use = context != null ? context : this.context;
        String id = use == null ? null : Settings.Secure.getString(use.getContentResolver(), Settings.Secure.ANDROID_ID);
        listener.onOAIDResult("android_id", id == null ? "" : id);
    }
}
