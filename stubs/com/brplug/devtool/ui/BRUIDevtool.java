// Stands in for the devtool UI library: keeps the entries and lists them in a plain dialog.
package com.brplug.devtool.ui;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Collects one text line per invoke call and lists them, unclickable, in a dialog on show.
 */
public class BRUIDevtool {
    private final Activity activity;
    private final List<String> entries = new ArrayList<>();

    public BRUIDevtool(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle("调试日志")
                .setItems(entries.toArray(new String[0]), null)
                .show();
    }

    public void invoke(boolean live, String type, String method, long time, Object[] args) {
        entries.add(type + " " + method + " " + Arrays.deepToString(args));
    }

    public void onInvoke(String type, String method, long time, Object[] args) {
        invoke(true, type, method, time, args);
    }
}
