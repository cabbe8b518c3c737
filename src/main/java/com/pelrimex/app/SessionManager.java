/*
 * Keeps the logged-in user and the user's settings for the whole app through a lazily created
 * singleton. The user is cached in memory and saved as JSON under "UserInfo" in Prefs, so it is
 * read back after a restart. UserBaseInfo is held only in memory. login and logout first change
 * the stored user, then update analytics, refresh the MQTT connection and post n_login or n_logout
 * on the application's bus. The music and both danmu switches are Prefs booleans that default to
 * true.
 */
package com.pelrimex.app;

import android.content.Context;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.xy.lib.AppContext;
import com.xy.lib.app.Prefs;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.util.LogUtils;
import com.xy.lib.util.StringUtils;
import com.pelrimex.core.MqttUtils;
import com.pelrimex.core.StatsHelper;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.UserBaseInfo;
import com.pelrimex.info.UserInfo;

import java.io.File;

/**
 * The logged-in user (kept in Prefs across restarts), the user's switches and the server address.
 */
public class SessionManager {
    private static final String TAG = "SessionManager";
    private static final String KEY_USER = "UserInfo";
    private static final String KEY_PLAY_MUSIC = "PlayMusic";
    private static final String KEY_DANMU_WATCH = "isDanMuOpen";
    private static final String KEY_DANMU_OPERATE = "isDnaMuOpenO";

    private static SessionManager instance;

    /** Server base URL, from the setting. */
    public String baseUrl = AppConfig.serverUrl;
    public boolean canDestroyWebView;
    public boolean x5Ready;

    private UserInfo userInfo;
    private UserBaseInfo userBaseInfo;

    /**
     * synchronized so that two threads calling this at the same time for the first time still get
     * a single instance.
     */
    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * The user in memory, else the stored one; null when nobody is logged in.
     */
    public UserInfo getUserInfo() {
        // Prefs is read only while nothing is cached; once a user is parsed, later calls return
        // the cached object.
        if (userInfo == null) {
            String json = Prefs.getString2(KEY_USER, null);
            if (!StringUtils.isEmpty(json)) {
                try {
                    userInfo = JSON.parseObject(json, UserInfo.class);
                } catch (JSONException e) {
                    // On bad JSON the error is logged and userInfo stays null, so the next call
                    // tries to parse again.
                    LogUtils.error(TAG, e.toString());
                }
            }
        }
        return userInfo;
    }

    /**
     * 0 when nobody is logged in.
     */
    public long getUid() {
        UserInfo info = getUserInfo();
        // A uid of 0 means nobody is logged in.
        return info == null ? 0 : info.getUid();
    }

    public void saveUserInfo(UserInfo info) {
        userInfo = info;
        // Saving null writes an empty string under the key rather than removing it, unlike
        // clearUserInfo.
        Prefs.put(KEY_USER, info == null ? "" : JSON.toJSONString(info));
    }

    public void clearUserInfo() {
        userInfo = null;
        // Base info is dropped as well; it is never saved to Prefs, so a restart also clears it.
        userBaseInfo = null;
        Prefs.remove(KEY_USER);
    }

    /**
     * Stores the user, then tells analytics, the MQTT connection and the n_login listeners.
     */
    public void login(UserInfo info) {
        saveUserInfo(info);
        StatsHelper.setUserAccount(info);
        MqttUtils.refreshConnection();
        // Listeners receive the new user as the payload; logout posts null in its place.
        HzApplication.getInstance().getCacheManager().post(ResourceUtil.getString4(R.string.n_login), info);
    }

    public void logout() {
        clearUserInfo();
        // Same order as login: storage is changed first, then analytics, MQTT and the listeners.
        StatsHelper.clearUserAccount();
        MqttUtils.refreshConnection();
        HzApplication.getInstance().getCacheManager().post(ResourceUtil.getString4(R.string.n_logout), null);
    }

    public UserBaseInfo getUserBaseInfo() {
        return userBaseInfo;
    }

    public void saveUserBaseInfo(UserBaseInfo info) {
        userBaseInfo = info;
    }

    /**
     * The app's folder for downloads and photos, ending with "/".
     */
    public String getDeviceId() {
        Context context = AppContext.context;
        File dir = null;
        // The external cache is used only when storage is mounted and the call returns a
        // directory; otherwise the internal cache is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // The trailing "/" lets callers add a file name straight to the returned path.
        return dir.getAbsolutePath() + "/";
    }

    public boolean isPlayMusic() {
        // True until the user turns music off; both danmu switches below follow the same default.
        return Prefs.getBoolean2(KEY_PLAY_MUSIC, true);
    }

    public void setPlayMusic(boolean play) {
        Prefs.putBoolean2(KEY_PLAY_MUSIC, play);
    }

    public boolean isDanmuWatch() {
        return Prefs.getBoolean2(KEY_DANMU_WATCH, true);
    }

    public void setDanmuWatch(boolean open) {
        Prefs.putBoolean2(KEY_DANMU_WATCH, open);
    }

    public boolean isDanmuOperate() {
        return Prefs.getBoolean2(KEY_DANMU_OPERATE, true);
    }

    public void setDanmuOperate(boolean open) {
        Prefs.putBoolean2(KEY_DANMU_OPERATE, open);
    }

    /**
     * Background music; the key picks whether the track changes (SoundManager.playBgMusic).
     */
    public void playMusic(String key) {
        HzApplication.getInstance().getSoundPlayer().playBgMusic(key);
    }
}
