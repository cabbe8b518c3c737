/*
 * Reads the SIM provider's name through TelephonyManager for AppContext.context.
 */
package com.xy.lib.phone;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.xy.lib.AppContext;

public class PhoneInfo {
    /**
     * Name of the SIM's provider, "" without a SIM.
     */
    public static String getProviders() {
        TelephonyManager tm = (TelephonyManager) AppContext.context.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM operator name can differ from the registered network's name, for example while
        // roaming.
        return tm == null ? "" : tm.getSimOperatorName();
    }
}
