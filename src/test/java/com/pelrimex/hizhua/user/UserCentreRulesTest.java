/*
 * Checks that the app refuses bad profile values, bad or reused recommendation codes and an
 * incomplete address, reusing UserCentreJobsTest's static helpers and the same per-test reset.
 * Each case waits for the dialog text the app shows, and each test ends by reading the server or
 * point totals to confirm nothing wrong was saved or credited.
 */
package com.pelrimex.hizhua.user;

import android.app.Activity;
import android.widget.EditText;

import com.pelrimex.app.SessionManager;
import com.pelrimex.hizhua.AppHarness;
import com.pelrimex.hizhua.R;
import com.xy.lib.app.ResourceUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GameServer;

import static com.pelrimex.hizhua.user.UserCentreJobsTest.PHONE;
import static com.pelrimex.hizhua.user.UserCentreJobsTest.PWD;
import static com.pelrimex.hizhua.user.UserCentreJobsTest.click;
import static com.pelrimex.hizhua.user.UserCentreJobsTest.get;
import static com.pelrimex.hizhua.user.UserCentreJobsTest.modify;
import static com.pelrimex.hizhua.user.UserCentreJobsTest.open;
import static com.pelrimex.hizhua.user.UserCentreJobsTest.session;
import static com.pelrimex.hizhua.user.UserCentreJobsTest.text;
import static com.pelrimex.hizhua.user.UserCentreJobsTest.waitDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules of editing the profile, the address and codes: empty fields, bad phone or e-mail, used or unknown codes, an incomplete address.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCentreRulesTest {
    GameServer server;
    long uid;

    @BeforeClass
    public static void servers() throws Exception {
        AppHarness.startServers();
    }

    /**
     * Same setup as UserCentreJobsTest.reset(): a reset server holding only the PHONE/PWD user, no
     * session, no pending intents and no old dialogs.
     */
    @Before
    public void reset() {
        server = GameServer.ensureStarted();
        server.reset();
        SessionManager.getInstance().clearUserInfo();
        uid = server.createUser(PHONE, PWD);
        while (AppHarness.nextStarted() != null) {
        }
        ShadowDialog.reset();
    }

    /** Empty or malformed values are refused before anything is sent. */
    @Test
    public void profileFieldRules() throws Exception {
        Activity info = UserCentreJobsTest.openUserInfo();
        // Two spaces count as empty.
        modify(info, R.id.rl_nick, "  ");
        waitDialog(ResourceUtil.getString(R.string.error_content_cannot_empty));
        // Seven digits, too short for a phone number.
        modify(info, R.id.rl_phone, "1380000");
        waitDialog(ResourceUtil.getString(R.string.msg_input_right_phone));
        // An address with no dot in its domain is refused.
        modify(info, R.id.rl_email, "xm@example");
        waitDialog(ResourceUtil.getString(R.string.error_email_invaild));
        String user = get(server.baseUrl() + "/v1/user?session=" + session());
        // The server must still hold the default nick and the original phone, and no e-mail field
        // at all.
        assertTrue(user, user.contains("\"nick\":\"用户0001\"") && user.contains("\"phone\":\"" + PHONE + "\"")
                && !user.contains("\"email\""));
    }

    /** An empty, unknown, own or second code is refused and gives no CP. */
    @Test
    public void recommendationCodeRules() throws Exception {
        long friend = server.createUser("13800000009", PWD);
        long other = server.createUser("13800000008", PWD);
        Activity user = UserCentreJobsTest.openUserCentre();
        click(user, R.id.rl_recommend);
        Activity coupon = open("com.pelrimex.hizhua.user.ActCouponCode");
        EditText code = coupon.findViewById(R.id.et_code);
        // A single space counts as no code.
        code.setText(" ");
        click(coupon, R.id.bt_operate);
        waitDialog(ResourceUtil.getString(R.string.error_recmd_code_null));
        // codes[i] must produce replies[i]: unknown code "1050", own code "1051", the friend's
        // code succeeds, and other's code, tried after a redemption, "1052"; the order matters
        // because the last refusal follows the success.
        String[] codes = {"NOSUCH", server.recmdCodeOf(uid), server.recmdCodeOf(friend), server.recmdCodeOf(other)};
        String[] replies = {"1050", "1051", ResourceUtil.getString(R.string.tip_get_success), "1052"};
        for (int i = 0; i < codes.length; i++) {
            code.setText(codes[i]);
            click(coupon, R.id.bt_operate);
            waitDialog(replies[i]);
        }
        // Only the friend's code credited anything: 20 to this user, nothing to other.
        assertEquals(20, server.points(uid));
        assertEquals(0, server.points(other));
    }

    /** Name, phone, detail and region are each required before the address is sent. */
    @Test
    public void incompleteAddressIsRefused() throws Exception {
        Activity info = UserCentreJobsTest.openUserInfo();
        click(info, R.id.rl_address);
        Activity addr = open("com.pelrimex.hizhua.user.ActAddressModify");
        AppHarness.waitUntil("address loaded", 10000, () -> text(addr, R.id.tv_address).equals("点击选择地址"));
        // Each row is name, phone, detail and the expected message; each fixes the field the row
        // before failed on, so the last row fails only for the region, which is never chosen.
        String[][] steps = {{"", "13900000003", "天河路1号", "请输入收货人姓名！"},
                {"张三", "1390000", "天河路1号", "请输入联系电话！"},
                {"张三", "23900000003", "天河路1号", ResourceUtil.getString(R.string.msg_input_right_phone)},
                {"张三", "13900000003", " ", "请输入详细地址！"},
                {"张三", "13900000003", "天河路1号", "请选择省市区！"}};
        for (String[] s : steps) {
            ((EditText) addr.findViewById(R.id.et_name)).setText(s[0]);
            ((EditText) addr.findViewById(R.id.et_phone)).setText(s[1]);
            ((EditText) addr.findViewById(R.id.et_detail)).setText(s[2]);
            click(addr, R.id.bt_operate);
            waitDialog(s[3]);
        }
        // After the last refusal the screen must stay open and the server must hold no address.
        AppHarness.runFor(500);
        assertTrue(!addr.isFinishing());
        assertTrue(!get(server.baseUrl() + "/v1/user/address?session=" + session()).contains("contactName"));
    }
}
