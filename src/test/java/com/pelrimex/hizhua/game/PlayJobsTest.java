/*
 * Drives a whole claw-machine round under Robolectric against a stub game server. Each test first
 * arms the server with a grab result, a jammed claw or a dropped socket, then acts on screen and
 * reads the result back from the server as points, appeals or claw commands. Every test uses the
 * same phone number and machine MID, most of them through playLoggedIn, and the screens are closed
 * after each test. Claw movement is checked through moves(), which cuts the server's raw command
 * stream down to one entry per change.
 */
package com.pelrimex.hizhua.game;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.TextView;

import com.pelrimex.hizhua.ActGrabAppeal;
import com.pelrimex.hizhua.AppHarness;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.user.ActProductList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Playing a round, and the rules of a round: CP, camera mapping, grab timeout, a dropped socket. */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {
    static final String PHONE = "13800000001";
    static final String MID = "M1001";
    /**
     * Fetched through ensureStarted for each test instance; the point, appeal and claw-command
     * checks all read MID's state from it.
     */
    final GameServer server = GameServer.ensureStarted();

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once per class, before any test instance exists.
        AppHarness.startServers();
    }

    @After
    public void close() {
        // Runs after each test, pass or fail, so a screen left open by one test is not found by
        // the next one's dialog or intent lookups.
        GameFlow.closeScreens();
    }

    /**
     * Returns the operate screen of a round already started on MID, for a fresh user who holds the
     * given points and is logged in.
     */
    private ActMachineOperate playLoggedIn(int points) throws Exception {
        GameFlow.freshUser(PHONE, points);
        GameFlow.login(PHONE);
        return GameFlow.startRound(GameFlow.openMachine(MID));
    }

    /** On a free machine, the start button asks for a login, then the round is steered, grabbed, missed, played again and left. */
    @Test
    public void playARound() throws Exception {
        long uid = GameFlow.freshUser(PHONE, 100);
        ActMachineWatch guest = GameFlow.openMachine(MID);
        // Pressed as a guest, so the start leads to the login screen rather than a round.
        GameFlow.click(GameFlow.startButton(guest));
        // login follows the started login intent and returns the watch screen the user comes back
        // to.
        ActMachineWatch watch = GameFlow.login(GameFlow.nextStarted(3000), PHONE);
        ActMachineOperate op = GameFlow.startRound(watch);
        // 100 CP less one 10 CP round leaves 90; the server and the CP label must agree.
        assertEquals(90, server.points(uid));
        assertTrue(GameFlow.texts(op.getWindow().getDecorView()).contains("我的CP：90"));

        // Held for 500 ms, the arrow repeats the same command, and releasing it adds a stop;
        // moves() reduces this to two entries.
        GameFlow.press(op.findViewById(R.id.iv_operate_right), 500);
        GameFlow.await("right, then stop", 5000, () -> moves().size() >= 2);
        // By the await label above, 6 is right and 7 is stop, and they must come in that order.
        assertEquals(Arrays.asList(6, 7), moves());
        // Arms the server so the next grab misses and the failure dialog comes up for certain.
        server.setNextGrabResult(MID, false);
        GameFlow.click(op.findViewById(R.id.iv_grab_click));
        Dialog fail = GameFlow.dialogWith("很遗憾，没有抓到", 10000);
        // bt_right on the failure dialog plays again, which costs another 10 CP: 90 - 10 = 80.
        GameFlow.click(fail.findViewById(R.id.bt_right));
        GameFlow.await("a second round, paid", 10000, () -> server.points(uid) == 80);
        // The second round must be running before it is left.
        GameFlow.awaitRound(op);

        GameFlow.click(op.findViewById(R.id.iv_close));
        // Leaving mid-round asks first, and the screen finishes only after 确定.
        GameFlow.clickText(GameFlow.dialogWith(op.getString(R.string.tip_return_machine_warning), 3000)
                .getWindow().getDecorView(), "确定");
        assertTrue(op.isFinishing());
        // leaving drops the claw
        GameFlow.await("the leaving grab", 5000, () -> moves().equals(Collections.singletonList(8)));
    }

    /** A won prize, its barrage as a toast, and sharing it (no WeChat here; Weibo answers a failure). */
    @Test
    public void winAndShare() throws Exception {
        ActMachineOperate op = playLoggedIn(100);
        // This time the server reports a win, so the dialog names the machine's prize.
        server.setNextGrabResult(MID, true);
        GameFlow.click(op.findViewById(R.id.iv_grab_click));
        Dialog won = GameFlow.dialogWith("小熊玩偶", 10000);
        // The barrage toast has a custom view, so its text is read from tv_content rather than
        // from the toast's plain text.
        GameFlow.await("the grab-success barrage", 5000, () -> ShadowToast.getLatestToast() != null
                && ShadowToast.getLatestToast().getView() != null
                && ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_content)).getText().toString().contains("抓中了小熊玩偶"));

        // bt_operate on the prize dialog opens the share sheet.
        GameFlow.click(won.findViewById(R.id.bt_operate));
        Dialog share = GameFlow.dialogWith("", 3000);
        GameFlow.click(share.findViewById(R.id.view_share_weibo));
        // The intent the Weibo share started is handed back to the operate screen through
        // onNewIntent, and the screen answers with the share-failure dialog.
        Intent back = GameFlow.nextStarted(5000);
        new Instrumentation().callActivityOnNewIntent(op, back);
        GameFlow.dialogWith(op.getString(R.string.error_share_fail), 5000);
        // WeChat is not installed under Robolectric, so its share reports error_no_weixin.
        GameFlow.click(share.findViewById(R.id.view_share_wx));
        GameFlow.dialogWith(op.getString(R.string.error_no_weixin), 3000);
    }

    /** A missed grab appealed, as the server records it. */
    @Test
    public void appealAMiss() throws Exception {
        ActMachineOperate op = playLoggedIn(100);
        server.setNextGrabResult(MID, false);
        GameFlow.click(op.findViewById(R.id.iv_grab_click));
        // tv_appeal leaves the round for the appeal screen, so the operate screen finishes.
        GameFlow.click(GameFlow.dialogWith("很遗憾，没有抓到", 10000).findViewById(R.id.tv_appeal));
        assertTrue(op.isFinishing());
        ActGrabAppeal appeal = GameFlow.follow(GameFlow.nextStarted(3000));
        // The first box is ticked when the screen opens.
        android.widget.CheckBox reason = appeal.findViewById(R.id.rb_0);
        assertTrue(reason.isChecked());
        // bt_send posts the appeal, and the server keeps it as a map of form fields, which are
        // checked below.
        GameFlow.click(appeal.findViewById(R.id.bt_send));
        GameFlow.dialogWith(appeal.getString(R.string.text_appeal_success), 10000);
        Map<String, String> a = server.appeals().get(0);
        assertEquals(MID, a.get("mid"));
        assertEquals("the ticked label is the reason sent", reason.getText().toString(), a.get("appealReason"));
        // The contact sent is the logged-in user's phone number.
        assertEquals(PHONE, a.get("contactInfo"));
    }

    /** CP not enough: at the start button, and when playing again; both lead to recharging. */
    @Test
    public void notEnoughCp() throws Exception {
        // 5 CP is less than the 10 CP a round costs, so the start is refused.
        GameFlow.freshUser(PHONE, 5);
        GameFlow.login(PHONE);
        ActMachineWatch watch = GameFlow.openMachine(MID);
        GameFlow.click(GameFlow.startButton(watch));
        // 充值 on the refusal dialog opens the product list.
        GameFlow.clickText(GameFlow.dialogWith(watch.getString(R.string.error_cp_not_enough), 5000).getWindow().getDecorView(), "充值");
        assertEquals(ActProductList.class.getName(), GameFlow.nextStarted(3000).getComponent().getClassName());

        // 5 + 5 = 10 CP pays for exactly one round; playing again then finds 0 CP and is refused.
        server.givePoints(server.uidOf(PHONE), 5);
        ActMachineOperate op = GameFlow.startRound(watch);
        server.setNextGrabResult(MID, false);
        GameFlow.click(op.findViewById(R.id.iv_grab_click));
        GameFlow.click(GameFlow.dialogWith("很遗憾，没有抓到", 10000).findViewById(R.id.bt_right));
        // This refusal comes from play-again on the failure dialog, not from the start button.
        GameFlow.clickText(GameFlow.dialogWith(op.getString(R.string.error_cp_not_enough), 5000).getWindow().getDecorView(), "充值");
        assertEquals(ActProductList.class.getName(), GameFlow.nextStarted(3000).getComponent().getClassName());
        // Going to recharge from a round also finishes the operate screen.
        assertTrue(op.isFinishing());
    }

    /** With the side camera the arrows turn: up steers left, right steers forward. */
    @Test
    public void sideCameraTurnsTheArrows() throws Exception {
        ActMachineOperate op = playLoggedIn(100);
        // With the front camera, up sends 3 and then a stop.
        GameFlow.press(op.findViewById(R.id.iv_operate_up), 300);
        // Switches to the side camera, which remaps the arrows.
        GameFlow.click(op.findViewById(R.id.iv_video_camera));
        GameFlow.press(op.findViewById(R.id.iv_operate_up), 300);
        GameFlow.press(op.findViewById(R.id.iv_operate_right), 300);
        // Three presses, each a move followed by a stop, make six entries after collapsing.
        GameFlow.await("three moves", 5000, () -> moves().size() >= 6);
        // After the switch, up sends 5, and right sends 3, the code that up sent before.
        assertEquals(Arrays.asList(3, 7, 5, 7, 3, 7), moves());
        GameFlow.click(op.findViewById(R.id.iv_help));
        GameFlow.dialogWith(op.getString(R.string.tip_machine_help), 3000);
    }

    /** A grab the machine never confirms ends the round after 15 s. */
    @Test
    public void grabTimesOut() throws Exception {
        ActMachineOperate op = playLoggedIn(100);
        // The claw never reports the grab as done, so only the client's 15 s timer can end the
        // round.
        server.jamClaw(MID, true);
        GameFlow.click(op.findViewById(R.id.iv_grab_click));
        // Runs 16000 ms of scheduled time, one second past the limit.
        AppHarness.runFor(16000);
        Dialog d = GameFlow.dialogWith(op.getString(R.string.tip_time_out_grab), 3000);
        GameFlow.clickText(d.getWindow().getDecorView(), "确定");
        // Confirming the timeout dialog closes the operate screen.
        assertTrue(op.isFinishing());
    }

    /** A command socket the server drops mid-round is opened again and the round goes on. */
    @Test
    public void droppedSocketReconnects() throws Exception {
        ActMachineOperate op = playLoggedIn(100);
        // The server closes MID's player command socket mid-round.
        server.dropPlayer(MID);
        GameFlow.pass(300);
        // Lets the scheduled reconnect run; the await then passes once the socket toast is the
        // latest one shown.
        AppHarness.runFor(3000);
        GameFlow.await("the socket again", 5000, () -> op.getString(R.string.tip_machine_operate_socket_connect_fail).equals(ShadowToast.getTextOfLatestToast()));
        GameFlow.pass(500);
        server.setNextGrabResult(MID, false);
        GameFlow.click(op.findViewById(R.id.iv_grab_click));
        GameFlow.dialogWith("很遗憾，没有抓到", 10000);
        // The grab still goes through on the reopened socket, and the round does not end.
        assertTrue(!op.isFinishing());
    }

    /** The claw commands of the round, a held arrow counted once. */
    private List<Integer> moves() {
        // Only adjacent repeats are dropped, so [6, 6, 6, 7, 6] gives [6, 7, 6]: a held arrow
        // counts once, but the same arrow pressed again after a stop counts again.
        List<Integer> out = new ArrayList<>();
        // out.get(...) is an Integer compared with the int c, so it is unboxed and compared by
        // value, not by reference.
        for (int c : server.commands(MID)) if (out.isEmpty() || out.get(out.size() - 1) != c) out.add(c);
        return out;
    }
}
