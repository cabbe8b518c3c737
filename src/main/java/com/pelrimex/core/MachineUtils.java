/*
 * Static helpers for the doll-machine game. They build the catch result message, read the channel
 * meta-data, vibrate when permitted, add the channel to apk file names, and map short keys to
 * codes. They also keep the currently playing Machine both in the application object and in
 * preferences as JSON, and getPlayingMachine falls back to the stored copy when the in-memory one
 * is null. updateMachineInfo reads and writes through both.
 */
package com.pelrimex.core;

import android.Manifest;
import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.xy.lib.app.AppInfo;
import com.xy.lib.app.PermissionHelper;
import com.xy.lib.app.Prefs;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.device.VibrateUtil;
import com.xy.lib.util.JsonUtils;
import com.xy.lib.util.StringUtils;
import com.pelrimex.app.HzApplication;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.Machine;
import com.pelrimex.info.MachineInfo;

/**
 * 娃娃机相关的工具方法
 */
public class MachineUtils {

    public static String buildCatchMessage(boolean b) {
        String msg = null;
        if (b) {
            // One emoji code point precedes each message; true selects the success text and false
            // the failure text.
            msg = StringUtils.codePointToString(0x1F604) + "恭喜你，抓到了！";
        } else {
            msg = StringUtils.codePointToString(0x1F61E) + "很遗憾，没有抓到。";
        }
        return msg;
    }

    public static String getUmengChannel() {
        String channel = com.xy.lib.app.AppInfo.getMetaData("UMENG_CHANNEL");
        return channel;
    }

    public static void vibrate(Activity activity) {
        if (PermissionHelper.checkPermission(Manifest.permission.VIBRATE)) {
            VibrateUtil.vibrate(activity, 500L);
        }
    }

    /**
     * With channel c, "game.apk" becomes "game_c.apk". Empty names and names not ending in ".apk"
     * are returned unchanged. replace changes every occurrence, so "a.apk.apk" becomes
     * "a_c.apk_c.apk".
     */
    public static String channelApkName(String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            return fileName;
        }
        if (!fileName.endsWith(".apk")) {
            return fileName;
        }
        String channel = com.xy.lib.app.AppInfo.getMetaData("UMENG_CHANNEL");
        fileName = fileName.replace(".apk", "_" + channel + ".apk");
        return fileName;
    }

    // 将短key映射为四字母代码，未知key返回null
    public static String mapKeyToCode(String umengKey){
        // A switch on a null String throws NullPointerException, so callers must pass a non-null
        // key.
        switch (umengKey){
            case "fsyg":return "YJKW";
            case "zhcs":return "JDWU";
            case "hzdt":return "JJHF";
            case "hzdm":return "KKLP";
            default:    return null;
        }
    }

    public static Machine getPlayingMachine() {
        // The in-memory copy takes precedence over the stored JSON.
        Machine machine = HzApplication.getInstance().machine;
        if (machine != null) {
            return machine;
        }
        String str = Prefs.getString3(ResourceUtil.getString4(R.string.p_machine_playing));
        try {
            machine = JsonUtils.parseObject(str, Machine.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return machine;
    }

    public static void setPlayingMachine(Machine machine) {
        HzApplication.getInstance().machine = machine;
        if (machine != null) {
            Prefs.putString2(ResourceUtil.getString4(R.string.p_machine_playing), JSON.toJSONString(machine));
        } else {
            // Clearing stores an empty string under the key instead of removing it.
            Prefs.putString2(ResourceUtil.getString4(R.string.p_machine_playing), "");
        }
    }

    public static void updateMachineInfo(MachineInfo machineInfo) {
        Machine machine = getPlayingMachine();
        if (machine == null) {
            // With no current machine, a fresh Machine is created, so after this call only its
            // machineInfo is set.
            machine = new Machine();
        }
        machine.machineInfo = machineInfo;
        MachineUtils.setPlayingMachine(machine);
    }

    public static int getVipLevelDrawable(int vipLevel) {
        // vipLevel 3 looks up the drawable resource named "img_vip_level_3".
        return ResourceUtil.getResourceId("img_vip_level_" + vipLevel, "drawable");
    }

}
