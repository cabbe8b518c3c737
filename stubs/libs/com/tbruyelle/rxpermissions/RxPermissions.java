// Stand-in for RxPermissions (com.tbruyelle.rxpermissions), not the real library: written from the app's calls.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import rx.Observable;

/**
 * Shows no prompt: reports what the system already grants.
 */
public class RxPermissions {

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** Emits once: true when every permission is granted. */
    public Observable<Boolean> request(String... permissions) {
        boolean all = true;
        if (permissions != null) {
            for (String permission : permissions) {
                if (!isGranted(permission)) {
                    all = false;
                    break;
                }
            }
        }
        return Observable.just(all);
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
