/*
 * Static helpers for the SDK: running Workers on the main thread, emptiness checks, asset and
 * package lookups, screen metrics, toasts and intents. The one piece of shared state is the OkHttp
 * client, created on first use and replaceable. httpPost sends every request through buildPost.
 * buildPost reads the app id, channel, login token and AppKey from SdkConfig at call time and
 * signs the form. Most helpers reach the application through getApplication.
 */
package com.welvolor.android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.brplug.oaid.BROAID;
import com.brplug.oaid.BROAIDListener;
import com.welvolor.android.core.ActivityCallbacks;
import com.welvolor.android.core.SdkConfig;
import com.welvolor.android.event.BRHttpListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class BRUtils {

    private static OkHttpClient okHttp;

    /**
     * A task whose throw is logged instead of reaching the thread that runs it.
     */
    public abstract static class Worker implements Runnable {
        /**
         * Catches everything, so a failing task never kills the looper or thread that runs it.
         */
        @Override
        public void run() {
            try {
                onRunning();
            } catch (Throwable e) {
                BRLogger.w(e);
            }
        }

        protected abstract void onRunning() throws Throwable;
    }

    // runs at once on the main thread, else posts to it
    public static void mainThread(Worker worker) {
        // On the main thread the worker runs before this returns; from any other thread it runs
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            worker.run();
        } else {
            new Handler(Looper.getMainLooper()).post(worker);
        }
    }

    public static void postDelayed(Worker worker, long delayMillis) {
        // Always posted, even from the main thread, so it never runs inside the caller.
        new Handler(Looper.getMainLooper()).postDelayed(worker, delayMillis);
    }

    public static boolean isEmpty(Object obj) {
        // Only null, empty text, empty collections and empty maps count; any other object, a View
        // or a bean included, is not empty.
        return obj == null
                || (obj instanceof CharSequence && ((CharSequence) obj).length() == 0)
                || (obj instanceof Collection && ((Collection<?>) obj).isEmpty())
                || (obj instanceof Map && ((Map<?, ?>) obj).isEmpty());
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    public static String fmtNull(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    public static Application getApplication() {
        try {
            // Reflection on the platform's ActivityThread; any failure gives null.
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Throwable e) {
            return null;
        }
    }

    public static boolean isMainProcess(Context context) {
        String name = Application.getProcessName();
        // A process name that cannot be read counts as the main process.
        return isEmpty(name) || name.equals(context.getPackageName());
    }

    public static String readAssetsString(String name) {
        try (InputStream in = getApplication().getAssets().open(name)) {
            // The \A delimiter makes the whole stream one token; for an empty asset next() throws,
            // which ends up as "".
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Throwable e) {
            BRLogger.w(e, name);
            return "";
        }
    }

    // copies the asset of the file's name to the file
    public static void copyAsset(Context context, File file) throws Exception {
        try (InputStream in = context.getAssets().open(file.getName());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read gives -1 at the end of the stream, which stops the loop; open and write errors
            // go to the caller.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    // channel info a packer put in the application's meta-data
    public static String getChannelInfo(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // No meta-data bundle, a missing key or any lookup error gives "".
            return meta == null ? "" : fmtNull(meta.getString("welvolor_channel"));
        } catch (Throwable e) {
            return "";
        }
    }

    public static Locale getLocale(Context context) {
        // The first entry of the configuration's locale list, the user's top preference.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    public static OkHttpClient getOkHttp() {
        if (okHttp == null) {
            okHttp = new OkHttpClient();
        }
        return okHttp;
    }

    /**
     * Replaces the shared client for later requests; null makes the next getOkHttp create a fresh
     * default.
     */
    public static void setOkHttp(OkHttpClient client) {
        okHttp = client;
    }

    public static void httpPost(String url, Map<String, String> params, BRHttpListener listener) {
        // Asynchronous: OkHttp invokes the listener's callbacks on its dispatcher thread.
        getOkHttp().newCall(buildPost(url, params)).enqueue(listener);
    }

    /**
     * A form POST of the params with app_id, channel_id and the token when logged in; sign is the
     * md5 of the values in key order followed by the AppKey.
     */
    public static Request buildPost(String url, Map<String, String> params) {
        // A TreeMap keeps the keys sorted, which fixes the order the signature depends on.
        Map<String, String> form = new TreeMap<>();
        if (isNotEmpty(params)) {
            form.putAll(params);
        }
        // Put after the caller's params, so these keys override any caller param of the same name.
        form.put("app_id", SdkConfig.getAppId());
        form.put("channel_id", SdkConfig.getChannelId());
        if (SdkConfig.isLogin()) {
            form.put("token", SdkConfig.getUser().getToken());
        }
        StringBuilder sign = new StringBuilder();
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            // Null values are signed and sent as "". For params a=1 and b=2 the keys sort as a,
            // app_id, b, channel_id, so without a token the signed text is "1" + app id + "2" +
            // channel id + AppKey.
            sign.append(fmtNull(entry.getValue()));
            body.add(entry.getKey(), fmtNull(entry.getValue()));
        }
        // sign is added after the loop, so it is never part of its own input.
        body.add("sign", md5(sign.append(SdkConfig.getAppKey()).toString()));
        return new Request.Builder().url(url).post(body.build()).build();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // The digest becomes a positive BigInteger, padded by %032x to 32 hex digits, so
            // leading zero bytes are kept.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void requestOaid(Context context, BROAIDListener listener) {
        BROAID.getInstance().getOAID(context, listener);
    }

    public static boolean isAdCheckEnabled() {
        return SdkConfig.getBoolean("AdCheck");
    }

    public static boolean isAdSdkAllowed() {
        return SdkConfig.getBoolean("AdSdkAllowed");
    }

    public static List<ResolveInfo> queryLaunchActivities(Context context) {
        // setPackage limits the query to this app's own MAIN/LAUNCHER activities.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    // finishes the activities, then ends the process
    public static void exitApp() {
        // Activities are finished first, then the process is killed without waiting for them.
        ActivityCallbacks.finishAll();
        Process.killProcess(Process.myPid());
    }

    public static void shortToast(String message) {
        Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT).show();
    }

    public static void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static void openBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is required because the start comes from the application context, not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(intent);
    }

    public static void setOnClick(View view, View.OnClickListener listener) {
        // A null view is skipped; any non-null view passes isNotEmpty.
        if (isNotEmpty(view)) {
            view.setOnClickListener(listener);
        }
    }

    private static DisplayMetrics metrics() {
        return getApplication().getResources().getDisplayMetrics();
    }

    public static int dp2px(float dp) {
        // The +0.5 rounds to the nearest pixel: 7 dp at density 1.5 is 10.5, plus 0.5 gives 11.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        // Pixels from the current display metrics, so the width changes with orientation.
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static boolean isFullscreenActivity(Activity activity) {
        // Only the window's FLAG_FULLSCREEN is checked; a null activity gives false.
        return isNotEmpty(activity)
                && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    // keeps the current activity's content below the given top inset
    public static void applyTopInset(Context context, int topInset) {
        Activity activity = ActivityCallbacks.getCurrentActivity();
        if (isNotEmpty(activity)) {
            // Sets the decor view's padding outright, zeroing the other three sides and any
            // earlier padding; without a current activity nothing happens.
            activity.getWindow().getDecorView().setPadding(0, topInset, 0, 0);
        }
    }
}
