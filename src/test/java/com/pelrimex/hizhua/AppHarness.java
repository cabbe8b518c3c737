package com.pelrimex.hizhua;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import io.moquette.broker.Server;
import stubserver.GameServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: brings up the server stand-in and a real MQTT broker (Moquette) on loopback once per run,
 * lets Robolectric bind Paho's MqttService, waits on the main looper, and follows the app from screen to screen.
 */
public final class AppHarness {
    private static Server broker;
    private static MqttService mqttService;

    private AppHarness() {
    }

    /** The server stand-in on AppConfig.serverUrl's port and the broker on AppConfig.mqttUri's port. */
    public static synchronized void startServers() throws Exception {
        GameServer.ensureStarted();
        if (broker == null) {
            Properties p = new Properties();
            p.setProperty("host", "127.0.0.1");
            p.setProperty("port", String.valueOf(java.net.URI.create(com.pelrimex.app.AppConfig.mqttUri).getPort()));
            p.setProperty("websocket_port", "disabled");
            p.setProperty("allow_anonymous", "true");
            p.setProperty("persistence_enabled", "false");
            broker = new Server();
            broker.startServer(p);
        }
    }

    /** Lets MqttAndroidClient bind Paho's service, which Robolectric does not do by itself. */
    public static void bindMqttService(Application app) {
        // onCreate without idling the main looper: a late callback of the previous test's client may be queued
        // there and bind before the binder below is known
        if (mqttService != null) {
            closeConnections(mqttService);
            newBroadcastManager(app);
        }
        MqttService svc = Robolectric.buildService(MqttService.class).get();
        svc.onCreate();
        mqttService = svc;
        IBinder binder = svc.onBind(new Intent(app, MqttService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), binder);
    }

    /**
     * The previous test's process ends, and with it the broker connections its service holds (once a connect under
     * way is done): left open, a client reconnects by itself under a uid a later test logs in with again, and the
     * broker then drops the one for the other in turn.
     */
    @SuppressWarnings("unchecked")
    private static void closeConnections(MqttService svc) {
        try {
            java.lang.reflect.Field f = MqttService.class.getDeclaredField("connections");
            f.setAccessible(true);
            java.util.Map<String, Object> connections = (java.util.Map<String, Object>) f.get(svc);
            for (String handle : new ArrayList<>(connections.keySet())) {
                Object c = connections.get(handle);
                java.lang.reflect.Field connecting = c.getClass().getDeclaredField("isConnecting");
                connecting.setAccessible(true);
                long end = System.currentTimeMillis() + 10000;
                while (connecting.getBoolean(c) && System.currentTimeMillis() < end) {
                    Thread.sleep(5);
                }
                // disconnected and waited for first, so that the service's own disconnect below answers at once and
                // nothing of it is broadcast after the broadcast manager is renewed
                java.lang.reflect.Field client = c.getClass().getDeclaredField("myClient");
                client.setAccessible(true);
                org.eclipse.paho.client.mqttv3.MqttAsyncClient mc = (org.eclipse.paho.client.mqttv3.MqttAsyncClient) client.get(c);
                if (mc != null && mc.isConnected()) {
                    mc.disconnect().waitForCompletion(10000);
                }
                svc.disconnect(handle, null, null);
            }
        } catch (ReflectiveOperationException | InterruptedException | org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new process has a LocalBroadcastManager of its own: the previous test's clients are unregistered from the
     * old one (so its broadcasts still pending reach none of them), and this test's application gets a new one.
     */
    @SuppressWarnings("unchecked")
    private static void newBroadcastManager(Application app) {
        try {
            android.support.v4.content.LocalBroadcastManager old = android.support.v4.content.LocalBroadcastManager.getInstance(app);
            java.lang.reflect.Field receivers = old.getClass().getDeclaredField("mReceivers");
            receivers.setAccessible(true);
            for (Object r : new ArrayList<>(((java.util.Map<Object, ?>) receivers.get(old)).keySet())) {
                old.unregisterReceiver((android.content.BroadcastReceiver) r);
            }
            java.lang.reflect.Field instance = old.getClass().getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new process has no MQTT client yet and MqttUtils' back-off unset: closes the client a previous test's app
     * left connected (its id may be a uid the next test logs in with again) and clears that state.
     */
    public static void resetMqtt() {
        org.eclipse.paho.android.service.MqttAndroidClient old = com.pelrimex.app.HzApplication.mqttClient;
        com.pelrimex.app.HzApplication.mqttClient = null;
        try {
            if (old != null) {
                old.disconnect();
            }
        } catch (Exception ignored) {
            // already disconnected
        }
        com.pelrimex.core.MqttUtils.subscribedTopics.clear();
        try {
            Object[][] fresh = {{"lastReconnectTime", 0L}, {"reconnectDelay", 1000L}, {"currentMachineId", ""}};
            for (Object[] f : fresh) {
                java.lang.reflect.Field field = com.pelrimex.core.MqttUtils.class.getDeclaredField((String) f[0]);
                field.setAccessible(true);
                field.set(null, f[1]);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after timeoutMs. */
    public static void waitUntil(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper (and its delayed tasks) for the given time. */
    public static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Creates and shows the activity as Android would start it with this intent. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        return c.setup().get();
    }

    /** Starts the launcher ActLoading as Android does when the app's icon is tapped. */
    public static ActLoading launchApp() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), ActLoading.class.getName());
        return launch(ActLoading.class, intent);
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return launch(type, intent);
    }

    /**
     * Leaves every screen still shown (onPause), as the user would: BaseActivity then drops its open requests. Call
     * in @After of tests that may end with a request open; its late reply would reach the old screen while
     * Robolectric sets up the next test, with no application.
     */
    public static void leaveScreens() {
        android.app.Instrumentation inst = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        for (Activity a : androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED)) {
            inst.callActivityOnPause(a);
        }
    }

    /** The texts of the visible text views of the screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    /** The texts of the dialog shown last, if it is still showing; else empty. */
    public static List<String> dialogTexts() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        List<String> out = new ArrayList<>();
        if (d != null && d.isShowing()) {
            collect(d.getWindow().getDecorView(), out);
        }
        return out;
    }

    /** A stand-in user logged in through RemoteApi, stored as the app's logged-in user (SessionManager). */
    public static com.pelrimex.info.UserInfo storeLogin(String phone, String password) {
        GameServer.ensureStarted().createUser(phone, password);
        final com.xy.lib.info.RequestResult[] reply = new com.xy.lib.info.RequestResult[1];
        com.xy.lib.listener.DataServiceListener l = msg -> reply[0] = (com.xy.lib.info.RequestResult) msg.obj;
        new com.pelrimex.api.RemoteApi(l).loginByAccount(1, phone, password);
        waitUntil("login reply", 10000, () -> reply[0] != null);
        java.lang.ref.Reference.reachabilityFence(l);
        com.pelrimex.info.UserInfo info = com.alibaba.fastjson.JSON.parseObject(reply[0].data, com.pelrimex.info.UserInfo.class);
        info.setLoginTime(System.currentTimeMillis());
        com.pelrimex.app.SessionManager.getInstance().saveUserInfo(info);
        return info;
    }

    /** A finger drag over the view by dy pixels (down if positive), in ten moves, then released. */
    public static void drag(View v, int dy) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = dy > 0 ? v.getHeight() / 4f : v.getHeight() * 3 / 4f;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 16, android.view.MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 176, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * ButterKnife ignores @OnClick clicks until a runnable it posts after each click has run; a test that ends
     * before the looper runs it leaves every @OnClick dead for the next tests (one JVM). Call in @Before.
     */
    public static void enableButterKnifeClicks() throws ReflectiveOperationException {
        java.lang.reflect.Field f = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        f.setAccessible(true);
        f.setBoolean(null, true);
    }

    /** The intent WeChat sends to the app's wxapi activity with this answer (SDK token, checksum, command). */
    public static Intent wxAnswer(Class<? extends Activity> entry, com.tencent.mm.opensdk.modelbase.BaseResp resp) {
        android.os.Bundle b = new android.os.Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp?appid=" + RuntimeEnvironment.getApplication().getString(R.string.s_wx_app_id);
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        String pkg = com.tencent.mm.opensdk.constants.ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
        return new Intent(RuntimeEnvironment.getApplication(), entry).putExtras(b)
                .putExtra(com.tencent.mm.opensdk.constants.ConstantsAPI.Token.WX_TOKEN_KEY,
                        com.tencent.mm.opensdk.constants.ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, pkg))
                .putExtra("_wxapi_command_type", resp.getType());
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
