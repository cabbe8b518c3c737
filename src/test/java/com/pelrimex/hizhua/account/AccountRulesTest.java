/*
 * Drives the login, register and reset-password screens under Robolectric against the stub game
 * server, checking the rules each flow keeps. Each test starts from a reset server and an empty
 * session via AccountJobsTest.resetState. It then types into fields and clicks buttons with the
 * helpers shared from AccountJobsTest. It reads the outcome from toasts, error dialogs, the
 * started activity or SessionManager. Refusals are asserted by the exact dialog text, which
 * carries the server's error code, and by the session staying empty.
 */
package com.pelrimex.hizhua.account;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelrimex.app.SessionManager;
import com.pelrimex.hizhua.ActLoading;
import com.pelrimex.hizhua.AppHarness;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.index.ActIndex;
import com.pelrimex.hizhua.index.ActUser;
import com.pelrimex.hizhua.find.ActVideoList;
import com.pelrimex.hizhua.game.ActMachineWatch;
import com.pelrimex.hizhua.user.ActProductList;
import com.pelrimex.info.UserInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.GameServer;

import static com.pelrimex.hizhua.account.AccountJobsTest.PHONE;
import static com.pelrimex.hizhua.account.AccountJobsTest.click;
import static com.pelrimex.hizhua.account.AccountJobsTest.dialogText;
import static com.pelrimex.hizhua.account.AccountJobsTest.loginByPassword;
import static com.pelrimex.hizhua.account.AccountJobsTest.loginBySms;
import static com.pelrimex.hizhua.account.AccountJobsTest.loginIntent;
import static com.pelrimex.hizhua.account.AccountJobsTest.open;
import static com.pelrimex.hizhua.account.AccountJobsTest.started;
import static com.pelrimex.hizhua.account.AccountJobsTest.type;
import static com.pelrimex.hizhua.account.AccountJobsTest.waitSms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the account jobs rest on: input checks, server refusals, remembered password, the SMS
 * countdown, forced re-login after a refused refresh, a refused profile step.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    /**
     * Stub server that resetState returns before each test; tests seed users on it and read back
     * the SMS codes it sent.
     */
    GameServer server;

    /**
     * Runs once for the class, so the servers started here serve every test.
     */
    @BeforeClass
    public static void servers() throws Exception {
        AppHarness.startServers();
    }

    /**
     * Runs before each test so no user, session or SMS code carries over from the previous test.
     */
    @Before
    public void clean() {
        server = AccountJobsTest.resetState();
    }

    /**
     * Clears recorded toasts first so the result is only the toast this click raised; gives null
     * if the click raised none.
     */
    private String toastAfterClick(Activity a, int button) {
        ShadowToast.reset();
        click(a, button);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Each check is satisfied in turn to reach the next: empty phone, a number the app rejects,
     * empty password, then a five-character password below the six to twenty range. On the reset
     * screen, mismatched passwords are caught before the missing code.
     */
    @Test
    public void phoneAndPasswordChecks_stopBeforeAnyRequest() throws Exception {
        Activity login = AppHarness.launch(ActLogin.class, loginIntent(null));
        assertEquals("请输入手机号", toastAfterClick(login, R.id.bt_operate));
        type(login, R.id.et_user, "12800001111");
        assertEquals("请输入正确的手机号", toastAfterClick(login, R.id.bt_operate));
        type(login, R.id.et_user, PHONE);
        assertEquals("请输入密码", toastAfterClick(login, R.id.bt_operate));
        type(login, R.id.et_pwd, "12345");
        assertEquals("请输入6-20位密码", toastAfterClick(login, R.id.bt_operate));

        click(login, R.id.tv_forgetpsd);
        Activity reset = open(ActResetPsd.class);
        type(reset, R.id.et_phone, PHONE);
        type(reset, R.id.et_psd, "abcdef");
        type(reset, R.id.et_psd_again, "abcdeg");
        assertEquals("两次输入的密码不一致", toastAfterClick(reset, R.id.bt_operate));
        type(reset, R.id.et_psd_again, "abcdef");
        assertEquals("请输入验证码", toastAfterClick(reset, R.id.bt_operate));
        // Gives any request half a second; no dialog and no stored user show the checks stopped
        // the flow on the device.
        AppHarness.runFor(500);
        assertNull(dialogText());
        assertNull(SessionManager.getInstance().getUserInfo());
    }

    @Test
    public void serverRefusals_wrongCode_unknownPhone_wrongPassword() {
        server.createUser(PHONE, "secret1");
        Activity login = AppHarness.launch(ActLogin.class, loginIntent(null));
        click(login, R.id.tv_login_type);
        type(login, R.id.et_user, PHONE);
        click(login, R.id.bt_code);
        waitSms(server, PHONE);
        // Types a code that must differ from the one sent: if the server sent 000000 the test
        // types 111111, otherwise 000000.
        type(login, R.id.et_pwd, "000000".equals(server.lastSmsCode(PHONE)) ? "111111" : "000000");
        click(login, R.id.bt_operate);
        AppHarness.waitUntil("wrong code dialog", 10000, () -> "出错了，错误码：1005".equals(dialogText()));

        // Switches back to password login for the other two refusals.
        click(login, R.id.tv_login_type);
        type(login, R.id.et_user, "13900002222");
        type(login, R.id.et_pwd, "secret1");
        click(login, R.id.bt_operate);
        AppHarness.waitUntil("unknown phone dialog", 10000, () -> "出错了，错误码：190405".equals(dialogText()));

        type(login, R.id.et_user, PHONE);
        type(login, R.id.et_pwd, "secret2");
        click(login, R.id.bt_operate);
        AppHarness.waitUntil("wrong password dialog", 10000, () -> "出错了，错误码：1004".equals(dialogText()));
        // After three refusals the login screen stays open and nothing is signed in.
        assertFalse(login.isFinishing());
        assertNull(SessionManager.getInstance().getUserInfo());
    }

    /**
     * Registering a phone that already has an account, with a valid SMS code, signs into that
     * account and goes straight home, skipping the profile step.
     */
    @Test
    public void takenPhone_registerSignsIntoThatAccountWithoutProfileStep() {
        long uid = server.createUser(PHONE, "secret1");
        Activity reg = AppHarness.launch(ActRegister.class, new Intent());
        type(reg, R.id.et_phone, PHONE);
        click(reg, R.id.bt_code);
        waitSms(server, PHONE);
        type(reg, R.id.et_code, server.lastSmsCode(PHONE));
        click(reg, R.id.bt_operate);
        started(ActIndex.class);
        assertEquals(uid, SessionManager.getInstance().getUid());
    }

    /**
     * Each Action_From_To value sends a successful login to its own screen; the videos route also
     * marks the list as the user's own.
     */
    @Test
    public void loginRoutes_byActionFromTo() {
        server.createUser(PHONE, "secret1");
        loginByPassword(PHONE, "secret1", loginIntent("Action_MechineAc_To_ProductAc"), ActProductList.class);
        loginByPassword(PHONE, "secret1", loginIntent("Action_MechineAc_To_MechineAc"), ActMachineWatch.class);
        Intent videos = loginByPassword(PHONE, "secret1", loginIntent("To_VideoActivity_My"), ActVideoList.class);
        assertEquals("my_videos", videos.getStringExtra("Activity_Type"));
        loginByPassword(PHONE, "secret1", loginIntent("Login_2_Normal"), ActIndex.class);
    }

    /**
     * A checked remember box at login makes the next Login_Again screen prefill phone and
     * password. Unchecking it there, with no further login, leaves the following screen's password
     * empty.
     */
    @Test
    public void rememberPassword_prefillsTheNextLoginUntilUnchecked() {
        server.createUser(PHONE, "secret1");
        Activity first = AppHarness.launch(ActLogin.class, loginIntent(null));
        ((CheckBox) first.findViewById(R.id.cb_remember)).setChecked(true);
        type(first, R.id.et_user, PHONE);
        type(first, R.id.et_pwd, "secret1");
        click(first, R.id.bt_operate);
        started(ActIndex.class);

        Activity second = AppHarness.launch(ActLogin.class, loginIntent("Login_Again"));
        assertTrue(((CheckBox) second.findViewById(R.id.cb_remember)).isChecked());
        assertEquals(PHONE, ((EditText) second.findViewById(R.id.et_user)).getText().toString());
        assertEquals("secret1", ((EditText) second.findViewById(R.id.et_pwd)).getText().toString());
        ((CheckBox) second.findViewById(R.id.cb_remember)).setChecked(false);

        Activity third = AppHarness.launch(ActLogin.class, loginIntent(null));
        assertEquals("", ((EditText) third.findViewById(R.id.et_pwd)).getText().toString());
    }

    /**
     * Worked timeline: the label reads 60s once counting starts, 59s after 1000 ms and 09s after
     * 51000 ms (two digits, zero-padded). After another 10000 ms the button is enabled again with
     * its first label.
     */
    @Test
    public void smsCountdown_runsSixtySecondsThenFreesTheButton() {
        Activity login = AppHarness.launch(ActLogin.class, loginIntent(null));
        click(login, R.id.tv_login_type);
        type(login, R.id.et_user, PHONE);
        click(login, R.id.bt_code);
        Button code = login.findViewById(R.id.bt_code);
        assertFalse(code.isEnabled());
        AppHarness.waitUntil("countdown", 10000, () -> "60s".equals(code.getText().toString()));
        AppHarness.runFor(1000);
        assertEquals("59s", code.getText().toString());
        AppHarness.runFor(50000);
        assertEquals("09s", code.getText().toString());
        assertFalse(code.isEnabled());
        AppHarness.runFor(10000);
        assertTrue(code.isEnabled());
        assertEquals("获取验证码", code.getText().toString());
    }

    @Test
    public void refusedRefresh_forcesLoginAgain_exceptOnTheLaunchScreen() {
        server.createUser(PHONE, "secret1");
        loginByPassword(PHONE, "secret1", loginIntent(null), ActIndex.class);
        UserInfo info = SessionManager.getInstance().getUserInfo();
        // Backdates the login so the elapsed time is one second more than expiry minus thirty
        // minutes. With an expire of 7200 that is 7200000 − 1800000 + 1000 = 5401000 ms ago;
        // getExpire is read as seconds.
        info.setLoginTime(System.currentTimeMillis() - (info.getSession().getExpire() * 1000L - 1800000L + 1000));
        // A refresh value the test expects the stub server to refuse.
        info.getSession().setRefreshSession("refused");
        SessionManager.getInstance().saveUserInfo(info);

        // On the launch screen the refused refresh leaves the stored user in place.
        AppHarness.launch(ActLoading.class, new Intent());
        AppHarness.runFor(1000);
        assertNotNull(SessionManager.getInstance().getUserInfo());

        // Opening the user screen instead sends the app to login with Login_Again and clears the
        // stored user.
        AppHarness.launch(ActUser.class, new Intent());
        Intent again = started(ActLogin.class);
        assertEquals("Login_Again", again.getStringExtra("Action_From_To"));
        assertNull(SessionManager.getInstance().getUserInfo());
    }

    @Test
    public void refusedRecommendCode_onProfileStep_showsTheErrorAndStays() throws Exception {
        // The test needs the official channel in the app's manifest metadata; the old value is put
        // back in finally, so it is restored even when an assertion fails.
        Bundle meta = RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_META_DATA).metaData;
        String channel = meta.getString("UMENG_CHANNEL");
        meta.putString("UMENG_CHANNEL", "official");
        try {
            Activity login = AppHarness.launch(ActLogin.class, loginIntent(null));
            // A first SMS login for this phone leads to the profile screen, where the server
            // refuses an unknown recommend code.
            loginBySms(server, login, PHONE);
            Activity data = open(ActPerfectData.class);
            type(data, R.id.et_tj, "NOSUCHCODE");
            click(data, R.id.bt_operate);
            AppHarness.waitUntil("refusal shown", 10000, () -> "出错了，错误码：1050".equals(dialogText()));
            assertFalse(data.isFinishing());
        } finally {
            meta.putString("UMENG_CHANNEL", channel);
        }
    }
}
