/*
 * Covers recharging CP and the recharge-order and mailing-record lists against the local game
 * server. Before every test, the account is logged in with a 30 CP balance. openProducts goes from
 * the user centre to the product grid and waits until both the products and that balance show.
 * rechargeCp and rechargeOrders build on openProducts, while mailingRecords seeds a shipped
 * mailing on the server and enters from the user centre. lastDialog joins the texts of the dialogs
 * currently shown, and most checks search that text.
 */
package com.pelrimex.hizhua.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrimex.hizhua.AppHarness;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.index.ActUser;
import com.xy.pullrefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Recharging CP, the recharge orders and the mailing records. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    private GameServer server;
    private long uid;

    @Before
    public void setUp() throws Exception {
        // Started before every test here; the settings test does this once per class instead.
        AppHarness.startServers();
        AppHarness.enableButterKnifeClicks();
        server = GameServer.ensureStarted();
        server.reset();
        AppHarness.storeLogin("13800009001", "secret9");
        uid = server.uidOf("13800009001");
        // The 30 CP that openProducts waits to see, and that rechargeCp expects to stay unchanged.
        server.givePoints(uid, 30);
    }

    /** From the user centre's recharge button. */
    static ActProductList openProducts() throws Exception {
        Activity user = AppHarness.launch(ActUser.class, new Intent());
        user.findViewById(R.id.view_recharge).performClick();
        ActProductList a = (ActProductList) AppHarness.follow(AppHarness.nextStarted());
        GridView grid = a.findViewById(R.id.gv_list);
        // Waits for the product list and the balance together, since each arrives from the server
        // on its own.
        AppHarness.waitUntil("products and balance", 10000, () -> grid.getAdapter().getCount() > 0
                && ((TextView) a.findViewById(R.id.tv_cp)).getText().toString().contains("30"));
        return a;
    }

    static String lastDialog() {
        return String.join("\n", AppHarness.dialogTexts());
    }

    // An Alipay order made on the server, the stand-in SDK answers unpaid; WeChat is not installed here.
    @Test
    public void rechargeCp() throws Exception {
        ActProductList a = openProducts();
        // The pay row must be picked before the recharge button, because the button pays with
        // whichever type was chosen.
        a.findViewById(R.id.rl_alipay).performClick();
        a.findViewById(R.id.view_recharge).performClick();
        AppHarness.waitUntil("pay answer", 10000, () -> lastDialog().contains(a.getString(R.string.pay_error)));
        // The failure report recorded in a_2's calls must include the pay answer's resultStatus
        // 4000 and its memo, not just a generic failure.
        assertTrue("the failure report keeps the answer", com.b.a.a.a_2.getCalls().stream()
                .anyMatch(c -> c.contains("支付失败：resultStatus={4000};memo={")));
        // The order exists on the server even though the payment failed.
        String order = server.lastOrderId(uid);
        assertNotNull(order);

        a.findViewById(R.id.rl_wxpay).performClick();
        a.findViewById(R.id.view_recharge).performClick();
        AppHarness.waitUntil("WeChat tip", 5000, () -> lastDialog().contains(a.getString(R.string.error_no_weixin)));
        // Without WeChat, no new order is made, so the last order id is still the Alipay one.
        assertEquals("no WeChat order without WeChat", order, server.lastOrderId(uid));
        assertEquals("an unpaid order credits nothing", 30, server.points(uid));
    }

    // The recharge list and an order's details, after the test marks the order paid.
    @Test
    public void rechargeOrders() throws Exception {
        ActProductList a = openProducts();
        a.findViewById(R.id.rl_alipay).performClick();
        a.findViewById(R.id.view_recharge).performClick();
        AppHarness.waitUntil("order", 10000, () -> server.lastOrderId(uid) != null
                && lastDialog().contains(a.getString(R.string.pay_error)));
        // Marked paid on the server, so the order list and the details show it as paid.
        server.markOrderPaid(server.lastOrderId(uid));

        a.findViewById(R.id.tv_recharge_list).performClick();
        Activity list = AppHarness.follow(AppHarness.nextStarted());
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.listItem)).getRefreshableView();
        AppHarness.waitUntil("one order", 10000, () -> lv.getAdapter().getCount() == 1);
        AppHarness.runFor(100);
        assertTrue(AppHarness.texts(list).contains("支付宝"));
        // Clicking row 0 opens a details dialog that includes the order id.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        AppHarness.waitUntil("details", 10000, () -> lastDialog().contains(server.lastOrderId(uid)));
        String d = lastDialog();
        // The labels in the details dialog use two spaces before each value.
        assertTrue(d, d.contains("支付方式：  支付宝") && d.contains("状态描述：  支付成功"));
    }

    // Mailing records from the user centre; a shipped one shows its number in the detail dialog.
    @Test
    public void mailingRecords() throws Exception {
        // A prize with the last flag false, as for the real prizes in PrizeJobsTest, so the record
        // carries a mailing address.
        long prize = server.addPrize(uid, "小熊公仔", false);
        server.setAddress(uid, "张三", "13800009001", "广东省", "深圳市", "南山区", "科技园1号");
        String id = server.addMailing(uid, "", prize);
        // Shipping sets the tracking number that the detail dialog must show.
        server.shipMailing(id, "SF1234567");

        Activity user = AppHarness.launch(ActUser.class, new Intent());
        user.findViewById(R.id.rl_mailing_list).performClick();
        Activity list = AppHarness.follow(AppHarness.nextStarted());
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.listItem)).getRefreshableView();
        AppHarness.waitUntil("one mailing", 10000, () -> lv.getAdapter().getCount() == 1);
        AppHarness.runFor(100);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        String d = lastDialog();
        assertTrue(d, d.contains("SF1234567") && d.contains("小熊公仔") && d.contains("科技园1号"));
        // The empty-list hint stays hidden while the list has a row.
        assertEquals(View.GONE, list.findViewById(R.id.tv_hint).getVisibility());
    }
}
