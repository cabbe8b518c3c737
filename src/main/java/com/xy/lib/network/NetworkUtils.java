/*
 * Reports the device's current connectivity from the active network that ConnectivityManager gives
 * for AppContext.context, and reads the registered operator name from TelephonyManager. Each query
 * looks up the active network again, so answers reflect the moment of the call and nothing is
 * cached. getNetworkType narrows in steps: no connected network gives NONE, Wi-Fi gives WIFI,
 * other non-mobile transports give UNKNOWN, and a mobile network is sorted into a generation by
 * its radio subtype.
 */
package com.xy.lib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.xy.lib.AppContext;

/**
 * Connectivity state of AppContext.context. Needs ACCESS_NETWORK_STATE.
 */
public class NetworkUtils {
    public enum NetworkType {
        NONE, WIFI, MOBILE_2G, MOBILE_3G, MOBILE_4G, MOBILE_5G, UNKNOWN
    }

    /**
     * Null when the connectivity service is unavailable or no network is active; every caller
     * checks for null before using the result.
     */
    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        // An active network that is still connecting or disconnecting counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * Delegates to isConnected, so both names always give the same answer.
     */
    public static boolean isNetworkConnected() {
        return isConnected();
    }

    public static boolean isWifi() {
        NetworkInfo info = getActiveNetworkInfo();
        // Mobile, Ethernet and other transports give false even when they are connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Name of the registered network operator, "" when there is none.
     */
    public static String getOperator() {
        TelephonyManager tm = (TelephonyManager) AppContext.context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    public static NetworkType getNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        }
        // Any connected transport other than Wi-Fi and mobile, such as Ethernet, is reported as
        // UNKNOWN and is not sorted by subtype.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.UNKNOWN;
        }
        // The subtype names the radio technology, e.g. NETWORK_TYPE_HSPA returns MOBILE_3G; IWLAN
        // is grouped with LTE as MOBILE_4G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetworkType.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NetworkType.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NetworkType.MOBILE_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkType.MOBILE_5G;
            // Subtypes not listed, NETWORK_TYPE_UNKNOWN included, give UNKNOWN, so a connected
            // mobile network can still report UNKNOWN.
            default:
                return NetworkType.UNKNOWN;
        }
    }
}
