/*
 * Wraps an analytics library behind static helpers for logging tagged events, reporting payments,
 * and setting or clearing the signed-in account. It also builds a small device description as
 * JSON. That description tries the telephony device id first, then the MAC address read from
 * sysfs, then ANDROID_ID. initAnalytics runs the library setup calls in a fixed order and logs the
 * device JSON. The other methods mostly forward their arguments, with light formatting, to the
 * same library.
 */
package com.pelrimex.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.xy.lib.util.LogUtils;
import com.xy.lib.util.StringUtils;
import com.pelrimex.app.HzApplication;
import com.pelrimex.app.SessionManager;
import com.pelrimex.info.UserInfo;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class StatsHelper {

    /**
     * Prefixes used by logAndReport; the leading space in the tag prefix separates it from the
     * uid.
     */
    private static String uidPrefix = "UID:";
    private static String tagPrefix = " TAG:";
    public static void initAnalytics() {
        com.b.a.b_2.b(true);
        com.b.a.b_2.a(true);
        com.b.a.b_2.a(HzApplication.context, com.b.a.b_2.a_2.E_UM_GAME);
        com.b.a.a.a_2.c(false);
        com.b.a.a.a_2.c(HzApplication.context);
        LogUtils.error(getDeviceInfoJson(HzApplication.context));
    }

    /**
     * Nothing separates category from value, so uid 42, category "pay" and value "fail" produce
     * "UID:42 TAG:payfail". The same string is both logged and passed on.
     */
    public static void logAndReport(Context context, String category, String value) {
        StringBuilder sb = new StringBuilder();
        sb.append(uidPrefix);
        sb.append(SessionManager.getInstance().getUid());
        sb.append(tagPrefix);
        sb.append(category);
        sb.append(value);
        LogUtils.error(sb.toString());
        com.b.a.a.a_2.a(context, sb.toString());
    }

  
    /**
     * A null throwable is ignored; otherwise its toString() becomes the value part of the reported
     * line.
     */
    public static void reportError(String eventId, Throwable e) {
        if (e == null) {
            return;
        }
        StatsHelper.logAndReport(HzApplication.context, eventId, e.toString());
    }

    /**
     * Forwards the arguments with a fixed 1 in the third position; the two wrappers below differ
     * only in passing 22 or 21 as payType.
     */
    public static void reportWithCode(double money, String productId, double price, int payType) {
        com.b.a.a.a_2.a(money, productId, 1, price, payType);
    }

    public static void reportDefault(double money, String productId, double price) {
        reportWithCode(money, productId, price, 22);
    }

    public static void reportSecondary(double money, String productId, double price) {
        reportWithCode(money, productId, price, 21);
    }

    /**
     * User type 2 is passed with the "weixin" label before the uid; every other type passes the
     * uid alone, converted to a string.
     */
    public static void setUserAccount(UserInfo info) {
        if (info.getUserType() != 2) {
            com.b.a.a.a_2.a("" + info.getUid());
        } else {
            com.b.a.a.a_2.a("weixin", "" + info.getUid());
        }
    }

    public static void clearUserAccount() {
        com.b.a.a.a_2.b();
    }

    public static void trackEvent(String event) {
        com.b.a.a.a_2.b(HzApplication.context, event);
    }

    /**
     * The identifier is "money_" followed by the channel, so a channel "store" gives
     * "money_store". A null is passed in the third argument position.
     */
    public static void trackMoney(int money) {
        StringBuilder iden = new StringBuilder();
        iden.append("money_");
        String channel = MachineUtils.getUmengChannel();
        iden.append(channel);
        LogUtils.error("id:" + iden.toString() + " money:" + money);
        com.b.a.a.a_2.a(HzApplication.context, iden.toString(), null, money);
    }

    /**
     * On API 23 and above, Context.checkSelfPermission is called through reflection, and any
     * reflection or invocation failure counts as not granted. Below that, the package manager is
     * asked about this app's own package.
     */
    public static boolean hasPermission(Context context, String permission) {
        Class<?> contextClass = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // checkSelfPermission is looked up reflectively
            try {
                contextClass = Class.forName("android.content.Context");
                Method m = contextClass.getMethod("checkSelfPermission", String.class);
                int p = (Integer) m.invoke(context, permission);
                if (p == PackageManager.PERMISSION_GRANTED)
                    return true;
                else
                    return false;
            } catch (Exception e) {
                return false;
            }
        } else {
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a JSON string with "mac" and "device_id", or null if any exception escapes the body.
     * The wlan0 file falls back to eth0, but a missing eth0 file throws to the outer catch, so the
     * method returns null then.
     */
    public static String getDeviceInfoJson(Context context) {
        String macAddr = null;
        String deviceId = null;
        try {
            JSONObject deviceInfo = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The telephony device id is read only when READ_PHONE_STATE is granted; otherwise the
            // id comes from the fallbacks below.
            if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                deviceId = tm.getDeviceId();
            }
            // the MAC address is read from the network interface's sysfs entry
            FileReader fstream = null;
            try {
                fstream = new FileReader("/sys/class/net/wlan0/address");
            } catch (FileNotFoundException fileEx) {
                fstream = new FileReader("/sys/class/net/eth0/address");
            }
            if (null != fstream) {
                BufferedReader in = null;
                try {
                    in = new BufferedReader(fstream, 1024);
                    // Only the first line of the address file is kept, and a read error leaves
                    // macAddr null.
                    macAddr = in.readLine();
                } catch (IOException ex) {
                } finally {
                    if (fstream != null) {
                        try {
                            fstream.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
            // org.json drops a key whose value is null, so "mac" is left out when no address was
            // read.
            deviceInfo.put("mac", macAddr);
            // The device id falls back from the telephony id to the MAC address, then to
            // ANDROID_ID; each step runs only when the previous result is null or empty.
            if (StringUtils.isEmpty(deviceId)) {
                deviceId = macAddr;
            }
            if (StringUtils.isEmpty(deviceId)) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            deviceInfo.put("device_id", deviceId);
            return deviceInfo.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

}
