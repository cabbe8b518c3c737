/*
 * Covers sending won prizes by mail and exchanging them for CP, and supplies the helpers that
 * PrizeRulesTest imports. Each test logs in a fresh account, seeds prizes on the server, opens the
 * prize list with openPrizes and waits for the row count, ticks rows with check, then follows the
 * dialogs through waitDialog, clickInDialog and remark. Server checks confirm what was really sent
 * or credited. tearDown leaves the screens after each test.
 */
package com.pelrimex.hizhua.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelrimex.hizhua.AppHarness;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.index.ActUser;
import com.pelrimex.hizhua.view.DialogPrizeRemark;
import com.xy.pullrefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Mailing won prizes home and exchanging prizes for CP. */
@RunWith(RobolectricTestRunner.class)
public class PrizeJobsTest {
    static final String PHONE = "13800009002";
    private GameServer server;
    private long uid;

    @Before
    public void setUp() throws Exception {
        // Started before every test; the shared setup belongs to each test class that uses it.
        AppHarness.startServers();
        AppHarness.enableButterKnifeClicks();
        server = GameServer.ensureStarted();
        server.reset();
        AppHarness.storeLogin(PHONE, "secret9");
        uid = server.uidOf(PHONE);
    }

    // A reload the test did not wait for (e.g. after the pay or exchange result) is dropped, not left for the next test.
    @After
    public void tearDown() {
        AppHarness.leaveScreens();
    }

    /** From the user centre's prize row, once the pending tab lists this many prizes. */
    static ActPrizeList openPrizes(int count) throws Exception {
        Activity user = AppHarness.launch(ActUser.class, new Intent());
        user.findViewById(R.id.rl_prizes_list).performClick();
        ActPrizeList a = (ActPrizeList) AppHarness.follow(AppHarness.nextStarted());
        waitRows(a, count);
        return a;
    }

    /**
     * The prize list is a pull-to-refresh wrapper, and its inner ListView is the view that holds
     * rows and the adapter.
     */
    static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.listItem)).getRefreshableView();
    }

    static void waitRows(Activity a, int count) {
        try {
            // Waits for the expected count and for the requesting dialog to close, since a count
            // read mid-reload may be stale.
            AppHarness.waitUntil(count + " prizes", 10000, () -> list(a).getAdapter().getCount() == count
                    && !AppHarness.dialogTexts().contains(a.getString(R.string.requesting)));
        } catch (AssertionError e) {
            // Turns a timeout into a message that gives the real count and the dialogs shown at
            // that moment.
            throw new AssertionError(list(a).getAdapter().getCount() + " prizes, not " + count + "; shown: " + dialog());
        }
        AppHarness.runFor(100);
    }

    /** Ticks the rows' checkboxes. */
    static void check(Activity a, int... rows) {
        ListView lv = list(a);
        for (int i : rows) {
            // setSelection scrolls the row into view; the child index is the row minus the first
            // visible position, so row 2 with row 1 first visible is child 1.
            lv.setSelection(i);
            AppHarness.runFor(50);
            lv.getChildAt(i - lv.getFirstVisiblePosition()).findViewById(R.id.cb_check).performClick();
        }
    }

    static String dialog() {
        return String.join("\n", AppHarness.dialogTexts());
    }

    static void waitDialog(String text) {
        try {
            // Waits for the text to appear in any shown dialog; on a timeout, the failure lists
            // the dialogs that were shown.
            AppHarness.waitUntil("dialog with " + text, 10000, () -> dialog().contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no dialog with " + text + ", shown: " + dialog());
        }
    }

    static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppHarness.runFor(50);
    }

    static void remark(String text) {
        // Waits until the latest dialog is a showing DialogPrizeRemark, so the text goes into the
        // remark box and not into an earlier dialog.
        AppHarness.waitUntil("remark dialog", 5000, () -> ShadowDialog.getLatestDialog() instanceof DialogPrizeRemark
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_text)).setText(text);
        d.findViewById(R.id.bt_left).performClick();
        AppHarness.runFor(50);
    }

    /**
     * Static and built on ensureStarted with PHONE, so PrizeRulesTest can set the same account's
     * address without using this class's fields.
     */
    static void address() {
        GameServer.ensureStarted().setAddress(GameServer.ensureStarted().uidOf(PHONE), "张三", PHONE, "广东省", "深圳市",
                "南山区", "科技园1号");
    }

    // Two real prizes (free mailing) and a virtual one with its remark; the address is confirmed.
    @Test
    public void mailPrizesHome() throws Exception {
        // Real prizes here are mailed free, as the no-fee flow shows, so the CP balance only needs
        // to be non-zero.
        server.givePoints(uid, 30);
        address();
        server.addPrize(uid, "小熊公仔", false);
        server.addPrize(uid, "兔子公仔", false);
        server.addPrize(uid, "话费卡", true);
        ActPrizeList a = openPrizes(3);
        // Ticks all three rows; because one prize is virtual, a remark is asked for before the
        // address dialog.
        check(a, 0, 1, 2);
        a.findViewById(R.id.bt_mailing).performClick();
        remark("QQ 10001");
        waitDialog("科技园1号");
        assertTrue(dialog(), dialog().contains("张三"));
        clickInDialog(R.id.bt_right); // 申请邮寄
        waitDialog(a.getString(R.string.pay_mailing_success));
        assertNotNull(server.lastMailingId(uid));
        // The mailed prizes leave the pending tab, so it reloads down to zero rows.
        waitRows(a, 0); // the pending tab reloads

        // Closes the success dialog before switching to the rb_1 tab, which lists the three mailed
        // prizes.
        clickInDialog(R.id.bt_left);
        a.findViewById(R.id.rb_1).performClick();
        waitRows(a, 3);
        list(a).getChildAt(0).findViewById(R.id.bt_detail).performClick();
        waitDialog("邮寄状态：  邮寄中");
    }

    // The confirmation sums the prizes' recycle points; the server credits them.
    @Test
    public void exchangeForCp() throws Exception {
        server.givePoints(uid, 30);
        server.addPrize(uid, "小熊公仔", false);
        server.addPrize(uid, "兔子公仔", false);
        ActPrizeList a = openPrizes(2);
        check(a, 0, 1);
        a.findViewById(R.id.bt_exchange).performClick();
        // Two prizes are offered for 20 CP in total; after the exchange the balance is 30 + 20 =
        // 50.
        waitDialog("确定将2件奖品兑换成20 CP吗？");
        clickInDialog(R.id.bt_left);
        waitDialog(a.getString(R.string.tip_exchange_success));
        assertEquals(50, server.points(uid));
        waitRows(a, 0);
        // The empty-list hint shows once the pending tab has no rows.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_hint).getVisibility());

        clickInDialog(R.id.bt_left);
        // The rb_3 tab lists the exchanged prizes; the detail of row 1 names the exchange method.
        a.findViewById(R.id.rb_3).performClick();
        waitRows(a, 2);
        list(a).getChildAt(1).findViewById(R.id.bt_detail).performClick();
        waitDialog("兑换方式：  主动兑换");
    }
}
