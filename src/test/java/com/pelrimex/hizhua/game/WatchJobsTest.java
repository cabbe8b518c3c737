/*
 * Checks the watch screen a user sees before playing: the machine's details and live ping,
 * barrages over MQTT, the prize sheet, queueing behind another player and leaving the queue, and
 * starts refused on broken machines. Each test makes a fresh user on the stub server and sets the
 * machine's state there (occupy, free, setLive, addWin). It then opens the screen and checks both
 * what it shows and what the server holds afterwards. queued() brings both queue tests to the same
 * queued state, and screens are closed after each test.
 */
package com.pelrimex.hizhua.game;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrimex.hizhua.AppHarness;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.user.ActProductList;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import master.flame.danmaku.ui.widget.DanmakuView;
import stubserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Watching a machine, and the rules of the watch screen: maintenance, no video, queueing and leaving the queue. */
@RunWith(RobolectricTestRunner.class)
public class WatchJobsTest {
    static final String PHONE = "13800000001";
    static final String MID = "M1001";
    final GameServer server = GameServer.ensureStarted();

    @BeforeClass
    public static void servers() throws Exception {
        AppHarness.startServers();
    }

    @After
    public void close() {
        GameFlow.closeScreens();
    }

    private static String text(View root, int id) {
        // Reads the text of the TextView with this id under root; the cast fails if the id names
        // another kind of view.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The machine from home, its live video, prize and price, and who watches and plays it. */
    @Test
    public void watchAMachine() throws Exception {
        GameFlow.freshUser(PHONE, 100);
        // A second user, kept by id, who occupies the machine later.
        long other = server.createUser("13800000002", GameFlow.PWD);
        ActMachineWatch watch = GameFlow.openMachine(MID);
        // The start button is looked up but not pressed.
        GameFlow.startButton(watch);
        List<String> shown = GameFlow.texts(watch.getWindow().getDecorView());
        // The shown list is the failure message, so a miss prints everything that was on screen.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("机器编号：M1001", "小熊玩偶", "10 CP/次", "排队 0 人")));

        View v = watch.getWindow().getDecorView();
        // The ping varies, so only its form is checked: digits followed by ms, for example 35ms.
        GameFlow.await("the ping to the video host", 5000, () -> text(v, R.id.tv_delay).matches("\\d+ms"));
        // Once another user holds the machine, the screen shows that player and a watcher count.
        server.occupy(MID, other);
        GameFlow.await("the player and the watchers", 5000, () -> "用户0002".equals(text(v, R.id.tv_control_user))
                && "1人围观".equals(text(v, R.id.tv_watch_count)));
        GameFlow.click(watch.findViewById(R.id.iv_close));
        // With no queue, iv_close finishes at once; leaveTheQueue shows the queued case.
        assertTrue(watch.isFinishing());
    }

    /** Phrases from the template go out over MQTT and show; others' barrages show; guests may not send. */
    @Test
    public void barrages() throws Exception {
        GameFlow.freshUser(PHONE, 100);
        ActMachineWatch guest = GameFlow.openMachine(MID);
        // A guest tapping the barrage box gets a login toast instead of the phrase dialog.
        GameFlow.click(guest.findViewById(R.id.et_danmu));
        assertEquals(guest.getString(R.string.tip_danmu_need_login), ShadowToast.getTextOfLatestToast());

        GameFlow.login(PHONE);
        // A second MQTT client that listens on, and writes to, the same barrage topic as the app.
        MqttClient other = GameFlow.mqttClient("other-device");
        // Paho calls the listener on its own thread, so the list must be safe to read from the
        // test thread.
        List<String> heard = new CopyOnWriteArrayList<>();
        other.subscribe("$machine/M1001/barrage", (t, m) -> heard.add(new String(m.getPayload(), "UTF-8")));
        ActMachineWatch watch = GameFlow.openMachine(MID);
        GameFlow.startButton(watch);
        GameFlow.click(watch.findViewById(R.id.et_danmu));
        // For a logged-in user the box opens a dialog of template phrases in ll_phrase.
        LinearLayout phrases = GameFlow.dialogWith("加油", 3000).findViewById(R.id.ll_phrase);
        GameFlow.clickText(phrases, "加油");
        DanmakuView view = watch.findViewById(R.id.danmuView);
        // Clicking 加油 shows 加油！ under the user's nickname, and the same text goes out in the
        // payload.
        assertTrue(GameFlow.danmaku(view).contains("用户0001：加油！"));
        // heard.size() == 1 checks that the app published exactly once, with the phrase under
        // "say".
        GameFlow.await("the barrage on the broker", 5000, () -> heard.size() == 1 && heard.get(0).contains("\"say\":\"加油！\""));

        // QoS 0 and not retained; the app must show this JSON barrage as nick：say.
        other.publish("$machine/M1001/barrage", "{\"uid\":99,\"nick\":\"路人\",\"say\":\"好厉害\"}".getBytes("UTF-8"), 0, false);
        GameFlow.await("another's barrage", 5000, () -> GameFlow.danmaku(view).contains("路人：好厉害"));
        other.disconnect();
    }

    /** The prize sheet with the machine's recent winners and the prize page for this user. */
    @Test
    public void prizeDetails() throws Exception {
        GameFlow.freshUser(PHONE, 100);
        // A past win by another user on MID, which fills the winners list.
        server.addWin(server.createUser("13800000002", GameFlow.PWD), MID);
        GameFlow.login(PHONE);
        ActMachineWatch watch = GameFlow.openMachine(MID);
        GameFlow.startButton(watch);
        GameFlow.click(watch.findViewById(R.id.view_show));
        // The sheet is a support DialogFragment on the watch screen's fragment manager.
        DialogFragment sheet = (DialogFragment) watch.getSupportFragmentManager().findFragmentByTag("");
        View root = sheet.getDialog().getWindow().getDecorView();
        // The list is filled after a request, so both its presence and its single row are awaited.
        GameFlow.await("the winners", 5000, () -> root.findViewById(R.id.listView) != null
                && ((ListView) root.findViewById(R.id.listView)).getAdapter().getCount() == 1);
        ListView winners = root.findViewById(R.id.listView);
        // The first row is built directly from the adapter, so its texts can be read without a
        // layout pass.
        View row = winners.getAdapter().getView(0, null, winners);
        assertTrue(GameFlow.texts(row).contains("用户0002"));
        WebView page = find(root, WebView.class);
        String url = shadowOf(page).getLastLoadedUrl();
        // The URL carries the machine, this user's uid and a session, and the [session]
        // placeholder must have been filled in.
        assertTrue(url, url.contains("mid=M1001&uid=" + server.uidOf(PHONE) + "&session=") && !url.contains("[session]"));
    }

    /** Behind another player: queued, the turn's countdown, start, and the control screen. */
    @Test
    public void queueForTheTurn() throws Exception {
        long me = GameFlow.freshUser(PHONE, 100);
        // Another user holds MID, so pressing start queues instead of playing.
        server.occupy(MID, server.createUser("13800000002", GameFlow.PWD));
        ActMachineWatch watch = queued();
        // Exactly one entry in the queue, this user.
        assertEquals(Collections.singletonList(me), server.queue(MID));
        // A pause and resume must keep the screen in the queued state.
        new android.app.Instrumentation().callActivityOnPause(watch);
        new android.app.Instrumentation().callActivityOnResume(watch);
        GameFlow.pass(1000);
        assertEquals("still queued after a resume", watch.getString(R.string.text_queue_ing),
                text(watch.getWindow().getDecorView(), R.id.tv_operate));
        // Freeing the machine gives the turn to the head of the queue, and the app asks whether to
        // take it.
        server.free(MID);
        // bt_right takes the turn and opens the operate screen.
        GameFlow.click(GameFlow.dialogWith(watch.getString(R.string.tip_machine_user_queue_return_you), 5000)
                .findViewById(R.id.bt_right));
        ActMachineOperate op = GameFlow.follow(GameFlow.nextStarted(5000));
        GameFlow.awaitRound(op);
        // The round is paid on taking the turn: 100 - 10 = 90.
        assertEquals(90, server.points(me));
    }

    /** Leaving while queued asks first, then gives up the place. */
    @Test
    public void leaveTheQueue() throws Exception {
        GameFlow.freshUser(PHONE, 100);
        server.occupy(MID, server.createUser("13800000002", GameFlow.PWD));
        ActMachineWatch watch = queued();
        // While queued, close asks first instead of finishing.
        GameFlow.click(watch.findViewById(R.id.iv_close));
        assertFalse(watch.isFinishing());
        GameFlow.clickText(GameFlow.dialogWith(watch.getString(R.string.tip_return_state_queue), 3000)
                .getWindow().getDecorView(), "确定");
        assertTrue(watch.isFinishing());
        // The server's queue is checked only after the finishing screen has been let settle.
        GameFlow.settle(watch);
        GameFlow.await("the place given up", 5000, () -> server.queue(MID).isEmpty());
    }

    private ActMachineWatch queued() throws Exception {
        // Logs in before opening the machine, so the start press queues instead of asking for a
        // login.
        GameFlow.login(PHONE);
        ActMachineWatch watch = GameFlow.openMachine(MID);
        GameFlow.click(GameFlow.startButton(watch));
        View v = watch.getWindow().getDecorView();
        String queueing = watch.getString(R.string.text_queue_ing);
        // Both the label and the server's queue must show the place, so the label alone does not
        // pass the wait.
        GameFlow.await("queued", 5000, () -> queueing.equals(text(v, R.id.tv_operate)) && !server.queue(MID).isEmpty());
        return watch;
    }

    /** A machine in maintenance, or without a video, cannot be started. */
    @Test
    public void startNeedsAWorkingMachine() throws Exception {
        GameFlow.freshUser(PHONE, 100);
        // M1004 is in maintenance on the stub server from the start.
        ActMachineWatch maintained = GameFlow.openMachine("M1004");
        String maintain = maintained.getString(R.string.tip_machine_maintain);
        // The maintenance tip takes the marquee's place.
        GameFlow.await("the maintenance note", 5000, () -> maintain.equals(text(maintained.getWindow().getDecorView(), R.id.tv_marqueeView)));
        GameFlow.pass(500);
        // The operate button is read after a further 500 ms, once the screen has settled.
        assertFalse(maintained.findViewById(R.id.view_operate).isEnabled());

        // M1002 has no live video before its screen opens.
        server.setLive("M1002", false);
        ActMachineWatch dark = GameFlow.openMachine("M1002");
        // With no video address the screen shows this dialog, and start stays disabled.
        GameFlow.dialogWith("未找到视频地址，请联系客服", 5000);
        assertFalse(dark.findViewById(R.id.view_operate).isEnabled());
    }

    /** Recharging from the machine asks a guest to log in first, then shows the products. */
    @Test
    public void rechargeFromTheMachine() throws Exception {
        GameFlow.freshUser(PHONE, 100);
        ActMachineWatch watch = GameFlow.openMachine(MID);
        // A guest tapping tv_cp_game goes through login first.
        GameFlow.click(watch.findViewById(R.id.tv_cp_game));
        // login returns whatever screen the login leads to, here the product list.
        Object next = GameFlow.login(GameFlow.nextStarted(3000), PHONE);
        assertTrue(next instanceof ActProductList);
    }

    /** The help tip. */
    @Test
    public void help() throws Exception {
        GameFlow.freshUser(PHONE, 100);
        ActMachineWatch watch = GameFlow.openMachine(MID);
        GameFlow.click(watch.findViewById(R.id.tv_help));
        GameFlow.dialogWith(watch.getString(R.string.tip_machine_help), 3000);
    }

    /**
     * Searches depth first in pre-order: the view itself is tested before its children, the first
     * match wins, and null comes back when nothing matches.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }
}
