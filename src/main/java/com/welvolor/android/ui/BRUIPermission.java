/*
 * A permission helper. request checks which of the asked permissions are missing and answers at
 * once when none are; otherwise it remembers the set and listener and asks Android from the
 * current activity, optionally after an explaining box. The activity's results must be fed to
 * onRequestPermissionsResult, which for this class's request code answers with every asked
 * permission now granted and clears the waiting listener. Only one request waits at a time, and a
 * second replaces the first.
 */
package com.welvolor.android.ui;

import android.Manifest;
import android.content.pm.PackageManager;

import com.welvolor.android.R;
import com.welvolor.android.core.ActivityCallbacks;
import com.welvolor.android.core.SdkCore;
import com.welvolor.android.event.BRValueListener;
import com.welvolor.android.utils.BRUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks Android for permissions; the listener gets the ones granted.
 */
public class BRUIPermission {
    private static final int REQUEST_CODE = 9701;
    private static Permission[] waitingPermissions;
    private static BRValueListener<Permission[]> waitingListener;

    public enum Permission {
        PHONE(Manifest.permission.READ_PHONE_STATE, "电话"),
        STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储"),
        CAMERA(Manifest.permission.CAMERA, "相机"),
        LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, "位置");

        final String permission;
        final String label;

        Permission(String permission, String label) {
            this.permission = permission;
            this.label = label;
        }

        boolean isGranted() {
            return SdkCore.getApplication().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static void request(Permission[] permissions, BRValueListener<Permission[]> listener, boolean showDialog) {
        List<String> missing = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Permission p : permissions) {
            if (!p.isGranted()) {
                missing.add(p.permission);
                names.add(p.label);
            }
        }
        // When nothing is missing, the listener gets the whole array right away on the calling
        // thread, and nothing is remembered.
        if (missing.isEmpty()) {
            listener.onValue(permissions);
            return;
        }
        waitingPermissions = permissions;
        waitingListener = listener;
        // Only missing permissions are asked for: asking for PHONE and CAMERA while PHONE is
        // already held asks for CAMERA alone.
        String[] asked = missing.toArray(new String[0]);
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                if (!showDialog) {
                    ask(asked);
                    return;
                }
                // The box has one way on: its button, which then asks Android.
                MessageBox.create(SdkCore.getApplication()
                        .getString(R.string.welvolor_permission_message, String.join("、", names)))
                        .addButton(R.string.welvolor_exit_define, b -> ask(asked))
                        .show();
            }
        });
    }

    private static void ask(String[] permissions) {
        // Uses whichever activity is current at this moment; that activity's result must reach
        // onRequestPermissionsResult below.
        ActivityCallbacks.getCurrentActivity().requestPermissions(permissions, REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || waitingListener == null) {
            return;
        }
        List<Permission> granted = new ArrayList<>();
        // Rechecks the whole remembered set instead of reading grantResults, so permissions held
        // before the request are reported too. With PHONE held and CAMERA refused, the listener
        // gets [PHONE].
        for (Permission p : waitingPermissions) {
            if (p.isGranted()) {
                granted.add(p);
            }
        }
        BRValueListener<Permission[]> listener = waitingListener;
        waitingListener = null;
        listener.onValue(granted.toArray(new Permission[0]));
    }
}
