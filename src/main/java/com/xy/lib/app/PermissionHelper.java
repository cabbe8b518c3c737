/*
 * Wraps RxPermissions to request runtime permissions from an activity and report the outcome
 * through a listenerResult callback. Before Android 6.0 (API 23) it treats every permission as
 * granted, both when requesting and when checking.
 */
package com.xy.lib.app;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.xy.lib.AppContext;
import com.xy.lib.listener.listenerResult;

import rx.functions.Action1;

public class PermissionHelper {
    private RxPermissions checker;
    private Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
        checker = new RxPermissions(activity);
    }

    public void requestPermissions(final listenerResult result, String... permissions) {
        // Runtime permission prompts exist only from API 23, since earlier versions grant
        // permissions at install, so on older systems the callback fires at once with true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checker.request(permissions).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    // A null listener still triggers the request, but its result is dropped.
                    if (result != null)
                        result.isSuccess(aBoolean);
                }
            });
        } else if (result != null) {
            result.isSuccess(true);
        }
    }

    public void requestStoragePermission(final listenerResult result) {
        requestPermissions(result, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean isGranted(String permission) {
        return checker.isGranted(permission);
    }

    /**
     * Static check against the stored application context that works without an activity and never
     * prompts the user.
     */
    public static boolean checkPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return AppContext.context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else return true;
    }
}
