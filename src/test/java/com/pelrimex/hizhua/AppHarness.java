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
        MqttService svc = Robolectric.buildService(MqttService.class).create().get();
        IBinder binder = svc.onBind(new Intent(app, MqttService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), binder);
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

    /** The texts of the visible text views of the screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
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
