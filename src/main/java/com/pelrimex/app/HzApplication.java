/*
 * Holds the app-wide objects and starts shared services when the process starts. onCreate sets the
 * static instance and context first, then initialises AppContext with the manifest's debuggable
 * flag, creates the sound manager, connects MQTT and starts analytics. getInstance returns null
 * until onCreate runs. The WeChat API and the share helper are created on first request and reused
 * after that. Both bus getters return the same registry, and both sound getters return the same
 * manager.
 */
package com.pelrimex.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xy.lib.AppContext;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.app.WeakCallbackRegistry;
import com.pelrimex.core.MachineUtils;
import com.pelrimex.core.MqttUtils;
import com.pelrimex.core.ShareHelper;
import com.pelrimex.core.SoundManager;
import com.pelrimex.core.StatsHelper;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.Machine;

import org.eclipse.paho.android.service.MqttAndroidClient;

/**
 * Application object: holds the app-wide singletons and starts the MQTT connection and analytics.
 */
public class HzApplication extends Application {

    private static HzApplication instance;
    public static Context context;
    /** The one MQTT client; created by MqttUtils. */
    public static MqttAndroidClient mqttClient;

    /** The machine being played. */
    public Machine machine;

    /** One bus behind getCacheManager() and getNotificationCenter(). */
    private final WeakCallbackRegistry notificationBus = new WeakCallbackRegistry();
    private SoundManager soundPlayer;
    private IWXAPI wxApi;
    private ShareHelper shareManager;
    private String upgradeVersion;
    private String versionName;

    public static HzApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        // The debug flag is true only when the manifest marks the app debuggable.
        AppContext.init(this, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        soundPlayer = new SoundManager(context);

        // MQTT and analytics start last, after the instance, context and sound manager have been
        // set.
        MqttUtils.connect();
        StatsHelper.initAnalytics();
    }

    public WeakCallbackRegistry getCacheManager() {
        return notificationBus;
    }

    public WeakCallbackRegistry getNotificationCenter() {
        return notificationBus;
    }

    public SessionManager getSessionManager() {
        return SessionManager.getInstance();
    }

    /** Effects and background music. */
    public SoundManager getSoundPlayer() {
        return soundPlayer;
    }

    /**
     * Same object as getSoundPlayer; music and effects share one manager.
     */
    public SoundManager getMusicPlayer() {
        return soundPlayer;
    }

    public IWXAPI getWxApi() {
        // Created and registered with the app id from resources on the first call; every later
        // call returns that same object.
        if (wxApi == null) {
            String appId = ResourceUtil.getString4(R.string.s_wx_app_id);
            wxApi = WXAPIFactory.createWXAPI(context, appId, true);
            wxApi.registerApp(appId);
        }
        return wxApi;
    }

    public ShareHelper getShareManager() {
        if (shareManager == null) {
            // Built on first use with a null argument and then reused.
            shareManager = new ShareHelper(null);
        }
        return shareManager;
    }

    /** The install channel (manifest meta-data UMENG_CHANNEL). */
    public String getChannel() {
        return MachineUtils.getUmengChannel();
    }

    /** Version name of the server's latest app, as the home screen got it. */
    public String getUpgradeVersion() {
        return upgradeVersion;
    }

    public void setUpgradeVersion(String upgradeVersion) {
        this.upgradeVersion = upgradeVersion;
    }

    /** Version name the launcher's upgrade check got. */
    public void setVersionName(String versionName) {
        // Stored only; no getter for it is shown here.
        this.versionName = versionName;
    }
}
