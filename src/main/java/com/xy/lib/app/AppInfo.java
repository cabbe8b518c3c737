/*
 * Reads the installed package's version name, version code and manifest meta-data through
 * PackageManager. It uses the context stored by AppContext.init, which must run first. Each lookup
 * swallows its failure and returns a fallback value instead of throwing.
 */
package com.xy.lib.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.xy.lib.AppContext;
import com.xy.lib.util.StringUtils;

public class AppInfo {
    public static String getVersionName() {
        String versionName = null;
        try {
            PackageManager pm = AppContext.context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(AppContext.context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed lookup leaves null, and both null and blank names become "UNKNOWN", so callers
        // never get null.
        if (StringUtils.isBlank(versionName)) {
            versionName = "UNKNOWN";
        }
        return versionName;
    }

    public static int getVersionCode() {
        int versionCode = 0;
        try {
            PackageManager pm = AppContext.context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(AppContext.context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stays 0 when the package lookup fails.
        return versionCode;
    }

    public static String getMetaData(String key) {
        String returnkey = "";
        // A null context or key gives null, while a missing bundle or key gives the empty string,
        // so callers can tell the two cases apart.
        if (AppContext.context == null || key == null) {
            return null;
        }

        try {
            ApplicationInfo appInfo = AppContext.context.getPackageManager().getApplicationInfo(
                    AppContext.context.getPackageName(), PackageManager.GET_META_DATA);

            Bundle d = (appInfo != null) ? appInfo.metaData : null;
            if (d != null) {
                Object value = d.get(key);
                if (value != null) {
                    // Non-string values are stringified, so an integer meta-data value 42 returns
                    // "42".
                    returnkey = value.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return returnkey;
    }
}
