package com.pelrimex.hizhua.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.pelrimex.app.SessionManager;
import com.pelrimex.hizhua.AppHarness;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.account.ActLogin;
import com.pelrimex.hizhua.index.ActIndex;
import com.pelrimex.info.MachineInfo;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;
import stubserver.GameServer;

/** Steps the watch and play tests share: log in on the login screen, open a machine from home, read dialogs. */
final class GameFlow {
    static final String PWD = "abc123";

    private GameFlow() {
    }

    /** A user with these points on a fresh server, logged out on the app side. */
    static long freshUser(String phone, int points) {
        // Robolectric plays no audio: every sound "lasts" a minute.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        org.robolectric.shadows.ShadowLog.stream = System.out; com.xy.lib.AppContext.debug = true; // DEBUG
        GameServer s = GameServer.ensureStarted();
        s.reset();
        SessionManager.getInstance().clearUserInfo();
        long uid = s.createUser(phone, PWD);
        s.givePoints(uid, points);
        return uid;
    }

    /** Logs in on the login screen the intent opens; returns the screen the login leads to. */
    static Activity login(Intent loginIntent, String phone) throws Exception {
        ActLogin login = (ActLogin) AppHarness.follow(loginIntent);
        ((EditText) login.findViewById(R.id.et_user)).setText(phone);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(PWD);
        click(login.findViewById(R.id.bt_operate));
        await("login", 10000, () -> SessionManager.getInstance().getUid() != 0);
        Intent next = nextStarted(5000);
        return AppHarness.follow(next);
    }

    /** Home, then a tap on the machine's tile: the watch screen. */
    static ActMachineWatch openMachine(String mid) throws Exception {
        ActIndex home = AppHarness.launch(ActIndex.class, new Intent());
        GridView grid = home.findViewById(R.id.gridView);
        await("machines on home", 10000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        ListAdapter a = grid.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (mid.equals(((MachineInfo) a.getItem(i)).getMid())) {
                grid.performItemClick(null, i, 0);
                return (ActMachineWatch) AppHarness.follow(nextStarted(3000));
            }
        }
        throw new AssertionError("no machine " + mid + " on home");
    }

    /**
     * Waits for the condition while the main looper's clock follows the real one, so the app's
     * delayed messages and the server's timers keep pace.
     */
    static void await(String what, long timeoutMs, java.util.function.BooleanSupplier condition) {
        long start = System.currentTimeMillis(), last = start;
        while (!condition.getAsBoolean()) {
            long now = System.currentTimeMillis();
            if (now - start > timeoutMs) throw new AssertionError("timed out waiting for " + what);
            AppHarness.runFor(Math.max(1, now - last));
            last = now;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        System.out.println("AWAITED " + what + " " + (System.currentTimeMillis() - start)); // DEBUG
    }

    static Intent nextStarted(long timeoutMs) {
        Intent[] i = new Intent[1];
        await("a started screen", timeoutMs, () -> (i[0] = AppHarness.nextStarted()) != null);
        return i[0];
    }

    static void click(View v) {
        v.performClick();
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

    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof android.widget.TextView) {
            CharSequence t = ((android.widget.TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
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
}
