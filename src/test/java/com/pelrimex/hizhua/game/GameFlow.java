package com.pelrimex.hizhua.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelrimex.app.HzApplication;
import com.pelrimex.app.SessionManager;
import com.pelrimex.hizhua.AppHarness;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.account.ActLogin;
import com.pelrimex.hizhua.index.ActIndex;
import com.pelrimex.info.MachineInfo;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;
import stubserver.GameServer;

/** Steps the watch and play tests share: log in, open a machine from home, start a round, read dialogs. */
final class GameFlow {
    static final String PWD = "abc123";
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    private GameFlow() {
    }

    /** A user with these points on a fresh server, logged out on the app side. */
    static long freshUser(String phone, int points) {
        // Robolectric decodes no audio: every sound "lasts" a minute.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Frames wait for the looper's clock instead of pushing it on: the danmaku view and the
        // looping animations (steering hints, prize blink) redraw without end.
        ShadowChoreographer.setPaused(true);
        GameServer s = GameServer.ensureStarted();
        s.reset();
        SessionManager.getInstance().clearUserInfo();
        // as a user would, look at the app until it is on the broker as a guest
        await("the broker", 10000, GameFlow::onBroker);
        long uid = s.createUser(phone, PWD);
        s.givePoints(uid, points);
        return uid;
    }

    /** Finishes the screens a test opened, so their sockets close before the next test. */
    static void closeScreens() {
        for (ActivityController<?> c : screens) {
            try {
                c.get().finish();
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        screens.clear();
        AppHarness.runFor(100);
    }

    /** A finished screen is destroyed, as Android does after finish(). */
    static void settle(Activity a) {
        for (ActivityController<?> c : screens) {
            if (c.get() == a && a.isFinishing()) c.pause().stop().destroy();
        }
        AppHarness.runFor(50);
    }

    /** Starts the screen the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        screens.add(c);
        return c.setup().get();
    }

    static Intent nextStarted(long timeoutMs) {
        Intent[] i = new Intent[1];
        await("a started screen", timeoutMs, () -> (i[0] = AppHarness.nextStarted()) != null);
        return i[0];
    }

    /** Logs in on the login screen the intent opens; returns the screen the login leads to. */
    static <T extends Activity> T login(Intent loginIntent, String phone) throws Exception {
        ActLogin login = follow(loginIntent);
        ((EditText) login.findViewById(R.id.et_user)).setText(phone);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(PWD);
        click(login.findViewById(R.id.bt_operate));
        await("login", 10000, () -> SessionManager.getInstance().getUid() != 0);
        return follow(nextStarted(5000));
    }

    /** Logs in from the login screen itself (it leads home). */
    static void login(String phone) throws Exception {
        login(new Intent(RuntimeEnvironment.getApplication(), ActLogin.class), phone);
    }

    /** Home, then a tap on the machine's tile: the watch screen. */
    static ActMachineWatch openMachine(String mid) throws Exception {
        ActIndex home = follow(new Intent(RuntimeEnvironment.getApplication(), ActIndex.class));
        GridView grid = home.findViewById(R.id.gridView);
        await("machines on home", 10000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // as a user would, look at home until the app is on the broker
        await("the broker", 10000, GameFlow::onBroker);
        ListAdapter a = grid.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (mid.equals(((MachineInfo) a.getItem(i)).getMid())) {
                grid.performItemClick(null, i, 0);
                return follow(nextStarted(3000));
            }
        }
        throw new AssertionError("no machine " + mid + " on home");
    }

    private static boolean onBroker() {
        try {
            return HzApplication.mqttClient != null && HzApplication.mqttClient.isConnected();
        } catch (RuntimeException notBound) {
            return false;
        }
    }

    /** The start button once the live video plays. */
    static View startButton(ActMachineWatch watch) {
        View start = watch.findViewById(R.id.view_operate);
        await("live video", 10000, start::isEnabled);
        return start;
    }

    /** Start, and the control screen once the round has begun. */
    static ActMachineOperate startRound(ActMachineWatch watch) throws Exception {
        click(startButton(watch));
        ActMachineOperate op = follow(nextStarted(10000));
        awaitRound(op);
        return op;
    }

    static void awaitRound(ActMachineOperate op) {
        TextView marquee = op.findViewById(R.id.tv_marqueeView);
        String grabNow = op.getString(R.string.tip_machine_user_grab);
        await("the round", 10000, () -> grabNow.equals(marquee.getText().toString()));
    }

    /**
     * Waits for the condition while the main looper's clock follows the real one (never ahead of
     * it), so the app's delayed messages and the server's timers keep pace.
     */
    static void await(String what, long timeoutMs, BooleanSupplier condition) {
        long start = System.currentTimeMillis(), last = start;
        while (!condition.getAsBoolean()) {
            long now = System.currentTimeMillis();
            if (now - start > timeoutMs) throw new AssertionError("timed out waiting for " + what);
            AppHarness.runFor(Math.max(1, Math.min(20, now - last)));
            last = now;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets real and looper time pass together. */
    static void pass(long ms) {
        long end = System.currentTimeMillis() + ms;
        await("time", ms + 5000, () -> System.currentTimeMillis() >= end);
    }

    /** A tap once the view is on screen (a frame has drawn it). */
    static void click(View v) {
        AppHarness.runFor(20);
        v.performClick();
        AppHarness.runFor(50);
    }

    /** Holds the button down for a while, then lets go. */
    static void press(View v, long ms) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        pass(ms);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AppHarness.runFor(50);
    }

    /** The latest dialog once it shows a text containing part. */
    static Dialog dialogWith(String part, long timeoutMs) {
        await("a dialog with " + part, timeoutMs, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && String.join("|", texts(d.getWindow().getDecorView())).contains(part);
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the visible view under root whose text is exactly text. */
    static void clickText(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no '" + text + "' in " + texts(root));
        click(v);
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The texts of the danmaku the view holds (waiting or on screen). */
    @SuppressWarnings("unchecked")
    static List<String> danmaku(DanmakuView view) {
        List<String> out = new ArrayList<>();
        try {
            Field pending = DanmakuView.class.getDeclaredField("pending");
            pending.setAccessible(true);
            for (BaseDanmaku d : (List<BaseDanmaku>) pending.get(view)) out.add(String.valueOf(d.text));
            Field shown = DanmakuView.class.getDeclaredField("shown");
            shown.setAccessible(true);
            for (Object s : (List<Object>) shown.get(view)) {
                Field d = s.getClass().getDeclaredField("danmaku");
                d.setAccessible(true);
                out.add(String.valueOf(((BaseDanmaku) d.get(s)).text));
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return out;
    }

    /** Another device on the broker. */
    static MqttClient mqttClient(String id) throws Exception {
        MqttClient c = new MqttClient(com.pelrimex.app.AppConfig.mqttUri, id, new MemoryPersistence());
        c.connect();
        return c;
    }
}
