// Stands in for a channel sign-in SDK's start-up call: it only logs.
package com.kyzh.sdk2.init;

import android.app.Application;
import android.util.Log;

public class KyzhSdk {
    public static void init(Application application) {
        Log.d("KyzhSdk", "init " + application.getPackageName());
    }
}
