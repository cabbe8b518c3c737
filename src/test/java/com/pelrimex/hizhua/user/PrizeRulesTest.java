/*
 * Checks the rules that gate mailing and exchange from the prize list: nothing ticked, the fee for
 * a single real prize, an unpaid order, a WeChat answer, virtual remarks, a missing address and a
 * zero CP balance. Each rule is checked against both the dialogs and the server records. The
 * helpers come from PrizeJobsTest, and the account is the one it defines, logged in fresh before
 * each test. payForOnePrize leads one real prize through the fee, address and pay-type dialogs,
 * then returns once the server holds an order. tearDown leaves the screens after each test.
 */
package com.pelrimex.hizhua.user;

import android.app.Activity;
import android.content.Intent;

import com.pelrimex.hizhua.AppHarness;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.GameServer;

import static com.pelrimex.hizhua.user.PrizeJobsTest.check;
import static com.pelrimex.hizhua.user.PrizeJobsTest.clickInDialog;
import static com.pelrimex.hizhua.user.PrizeJobsTest.dialog;
import static com.pelrimex.hizhua.user.PrizeJobsTest.openPrizes;
import static com.pelrimex.hizhua.user.PrizeJobsTest.remark;
import static com.pelrimex.hizhua.user.PrizeJobsTest.waitDialog;
import static com.pelrimex.hizhua.user.PrizeJobsTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the prize list's mailing and exchange rest on. */
@RunWith(RobolectricTestRunner.class)
public class PrizeRulesTest {
    private GameServer server;
    private long uid;

    @Before
    public void setUp() throws Exception {
        AppHarness.startServers();
        AppHarness.enableButterKnifeClicks();
        server = GameServer.ensureStarted();
        server.reset();
        AppHarness.storeLogin(PrizeJobsTest.PHONE, "secret9");
        uid = server.uidOf(PrizeJobsTest.PHONE);
    }

    // A reload the test did not wait for (e.g. after the pay or exchange result) is dropped, not left for the next test.
    @After
    public void tearDown() {
        AppHarness.leaveScreens();
    }

    /** Checks the only prize, confirms the 10 yuan fee and the address, and picks a pay type (row id). */
    private ActPrizeList payForOnePrize(int payRow) throws Exception {
        // A single real prize, unlike the pairs mailed free elsewhere, so the fee dialog appears
        // first.
        server.givePoints(uid, 30);
        PrizeJobsTest.address();
        server.addPrize(uid, "小熊公仔", false);
        ActPrizeList a = openPrizes(1);
        check(a, 0);
        a.findViewById(R.id.bt_mailing).performClick();
        waitDialog("本次邮寄需支付运费10.0元");
        clickInDialog(R.id.bt_left); // 支付
        waitDialog("科技园1号");
        clickInDialog(R.id.bt_right); // 申请邮寄
        // payRow picks the pay type in the pay dialog, and bt_operate submits it, which creates
        // the order on the server.
        clickInDialog(payRow);
        clickInDialog(R.id.bt_operate);
        AppHarness.waitUntil("order", 10000, () -> server.lastOrderId(uid) != null);
        return a;
    }

    @Test
    public void nothingCheckedNothingSent() throws Exception {
        server.givePoints(uid, 30);
        server.addPrize(uid, "小熊公仔", false);
        ActPrizeList a = openPrizes(1);
        a.findViewById(R.id.bt_mailing).performClick();
        waitDialog(a.getString(R.string.tip_no_prize_checked));
        clickInDialog(R.id.bt_left);
        a.findViewById(R.id.bt_exchange).performClick();
        waitDialog(a.getString(R.string.tip_no_prize_checked));
        AppHarness.runFor(500);
        // Neither the balance nor the mailing records change.
        assertEquals(30, server.points(uid));
        assertNull(server.lastMailingId(uid));
    }

    // "Next time" on the fee sends nothing; paying with Alipay gets the stand-in's unpaid answer and mails nothing.
    @Test
    public void feeIsConfirmedAndAnUnpaidOrderMailsNothing() throws Exception {
        server.givePoints(uid, 30);
        server.addPrize(uid, "小熊公仔", false);
        ActPrizeList a = openPrizes(1);
        check(a, 0);
        a.findViewById(R.id.bt_mailing).performClick();
        waitDialog("本次邮寄需支付运费10.0元");
        // Declining the fee creates no order; the activity is finished before the second part of
        // the test.
        clickInDialog(R.id.bt_right); // 下次再说
        AppHarness.runFor(500);
        assertNull(server.lastOrderId(uid));
        a.finish();

        // Resetting the server removes the account, so the test logs in again and reads the new
        // uid before the second flow.
        server.reset();
        AppHarness.storeLogin(PrizeJobsTest.PHONE, "secret9");
        uid = server.uidOf(PrizeJobsTest.PHONE);
        ActPrizeList b = payForOnePrize(R.id.rl_alipay);
        waitDialog(b.getString(R.string.pay_error));
        assertNull(server.lastMailingId(uid));
        // The unpaid prize stays in the pending tab.
        waitRows(b, 1);
    }

    // A WeChat answer reaches the screen through WXPayEntryActivity (the test plays WeChat and pays the order).
    @Test
    public void wechatAnswerReachesThePrizeList() throws Exception {
        ActPrizeList a = payForOnePrize(R.id.rl_wxpay);
        // The order is marked paid before the answer is delivered, so the server treats the
        // mailing as paid once the answer reaches the screen.
        server.markOrderPaid(server.lastOrderId(uid));
        PayResp resp = new PayResp();
        // An errCode of 0 is WeChat's success code for a PayResp.
        resp.errCode = 0;
        Activity entry = AppHarness.launch(WXPayEntryActivity.class, AppHarness.wxAnswer(WXPayEntryActivity.class, resp));
        // The entry screen finishes at once after passing the answer on.
        assertTrue(entry.isFinishing());
        AppHarness.runFor(1100);
        waitDialog(a.getString(R.string.pay_mailing_success));
        assertNotNull(server.lastMailingId(uid));
    }

    // An empty remark is refused; prizes that are all virtual need no address.
    @Test
    public void virtualPrizesNeedARemark() throws Exception {
        server.givePoints(uid, 30);
        server.addPrize(uid, "话费卡", true);
        ActPrizeList a = openPrizes(1);
        check(a, 0);
        a.findViewById(R.id.bt_mailing).performClick();
        // A whitespace-only remark is refused with a toast, and the remark dialog stays open for
        // another try.
        remark("  ");
        assertEquals("请输入虚拟奖品相应的接收方式", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        remark("微信 abc");
        waitDialog(a.getString(R.string.pay_mailing_success));
        assertNotNull(server.lastMailingId(uid));
    }

    @Test
    public void realPrizesNeedAnAddress() throws Exception {
        server.givePoints(uid, 30);
        server.addPrize(uid, "小熊公仔", false);
        server.addPrize(uid, "兔子公仔", false);
        ActPrizeList a = openPrizes(2);
        check(a, 0, 1);
        a.findViewById(R.id.bt_mailing).performClick();
        // No address is set, so mailing real prizes stops at the address error.
        waitDialog(a.getString(R.string.error_mailing_address));
        clickInDialog(R.id.bt_left); // 修改地址
        // The left button opens the address editor instead of sending the mailing.
        Intent next = AppHarness.nextStarted();
        assertEquals(ActAddressModify.class.getName(), next.getComponent().getClassName());
        assertNull(server.lastMailingId(uid));
    }

    // The server answers 1041 without CP: the screen offers the recharge screen and closes.
    @Test
    public void noCpLeadsToRecharge() throws Exception {
        // No givePoints call here, so the account has no CP when the mailing is applied for.
        PrizeJobsTest.address();
        server.addPrize(uid, "小熊公仔", false);
        server.addPrize(uid, "兔子公仔", false);
        ActPrizeList a = openPrizes(2);
        check(a, 0, 1);
        a.findViewById(R.id.bt_mailing).performClick();
        waitDialog("科技园1号");
        clickInDialog(R.id.bt_right); // 申请邮寄
        waitDialog("充值CP不足，请先充值");
        clickInDialog(R.id.bt_left); // 充值
        assertEquals(ActProductList.class.getName(), AppHarness.nextStarted().getComponent().getClassName());
        // Choosing recharge starts the product list and closes the prize list.
        assertTrue(a.isFinishing());
        assertNull(server.lastMailingId(uid));
    }
}
