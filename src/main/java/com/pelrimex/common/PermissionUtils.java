/*
 * Wraps RxPermissions so that an Activity can ask for runtime permissions and get one yes/no
 * answer through listenerResult. It also offers a static check of whether the app already holds a
 * permission. On Android 6.0 (API 23) and later the request goes to the system dialog. On older
 * versions permissions are granted at install, so the listener is told true at once.
 */
package com.pelrimex.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.pelrimex.app.AppDataUtils;
import com.pelrimex.listener.listenerResult;

import rx.functions.Action1;

public class PermissionUtils {

    RxPermissions rxPermissions;

    public PermissionUtils(Activity context){
        rxPermissions = new RxPermissions(context);
    }

    /**
     * 请求权限
     */
    public void requestPermission(final listenerResult listener, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // With several permissions, RxPermissions' request emits one value that is true only
            // if every permission is granted; a denial is also reported through UMUtils.
            rxPermissions.request(permissions)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean granted) {
                            if (listener != null)
                                listener.isSuccess(granted);
                            if (!granted) {
                                // 权限被拒绝
                                UMUtils.reportError(AppDataUtils.context, "", "用户拒绝了权限申请！！");
                            }
                        }
                    });
        } else {
            if (listener != null)
                listener.isSuccess(true);
        }
    }

    /**
     * sd卡读写
     */
    public void sdCard(final listenerResult listener) {
        requestPermission(listener, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 相机拍照
     */
    public void camera(final listenerResult listener) {
        requestPermission(listener, Manifest.permission.CAMERA);
    }

    /**
     * 权限是否拥有
     */
    public boolean isGranted(String permission) {
        return rxPermissions.isGranted(permission);
    }


    /**
     * Opens the system app-details screen for this package, where the user can change permissions
     * by hand.
     */
    private static void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + AppDataUtils.context.getPackageName()));
        AppDataUtils.context.startActivity(intent);
    }

    public static boolean isHavePermission(String permissionStr) {
        boolean isHave = true;
        // Below API 23 the result is always true because permissions are fixed at install; from
        // API 23 on the application context is asked.
        if (Build.VERSION.SDK_INT >= 23) {
            if (AppDataUtils.context.checkCallingOrSelfPermission(permissionStr) == PackageManager.PERMISSION_GRANTED) {//拥有权限
                isHave = true;
            } else {
                isHave = false;
            }
        }
        return isHave;
    }

}
