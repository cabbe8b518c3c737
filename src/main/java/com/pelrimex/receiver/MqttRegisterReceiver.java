/*
 * Logs the action of each broadcast it receives at error level, tagged with the class's simple
 * name, and does nothing else.
 */
package com.pelrimex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xy.lib.util.LogUtils;

public class MqttRegisterReceiver extends BroadcastReceiver {
    private final String tag = getClass().getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.error(tag, "onReceive:" + intent.getAction());

    }
}
