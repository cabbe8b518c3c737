/*
 * Drives the account jobs (password, SMS and WeChat login, registration, profile completion,
 * password reset, session expiry, logout) through the real screens. Helpers type into fields,
 * click after draining the looper, and wait for the app to start a screen of a given type before
 * opening it. Tests then assert on SessionManager, Prefs, toasts and dialog text. The GameServer
 * holds users, sent SMS codes and WeChat authorisations. resetState clears it, the app's login
 * state and any pending screen starts before each test. BusListener counts posts on the app's
 * notification bus.
 */
package com.pelrimex.hizhua.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelrimex.app.HzApplication;
import com.pelrimex.app.SessionManager;
import com.pelrimex.hizhua.AppHarness;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.index.ActIndex;
import com.pelrimex.hizhua.index.ActUser;
import com.pelrimex.hizhua.set.ActSet;
import com.pelrimex.hizhua.wxapi.WXEntryActivity;
import com.pelrimex.info.UserInfo;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.xy.lib.app.Prefs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The account jobs, driven through the screens against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The user-centre test expects the profile nick to end in this number's last four digits,
     * 1111.
     */
    static final String PHONE = "13800001111";
    GameServer server;

    @BeforeClass
    public static void servers() throws Exception {
        AppHarness.startServers();
    }

    @Before
    public void clean() {
        // resetState is static, so the same cleanup can be called outside this class's setUp.
        server = resetState();
    }

    /** Fresh server state, nobody logged in, nothing remembered, no pending screen starts. */
    static GameServer resetState() {
        GameServer server = GameServer.ensureStarted();
        server.reset();
        SessionManager.getInstance().clearUserInfo();
        Prefs.remove("RememberPsd");
        Prefs.remove("UserAccount");
        Prefs.remove("PassWord");
        // Drains leftover screen starts from earlier work, so started() cannot match a stale
        // intent.
        while (AppHarness.nextStarted() != null) {
        }
        return server;
    }

    // ---- helpers ----

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    /** A click as a user makes it: after the queued work (ButterKnife takes one click per looper turn). */
    static void click(android.view.View v) {
        // Running queued work first lets ButterKnife's guard of one click per looper turn accept
        // this click rather than drop it.
        AppHarness.runFor(0);
        v.performClick();
    }

    /** Waits for the app to start a screen of this type (other starts are skipped) and opens it. */
    static Intent started(Class<?> type) {
        Intent[] hit = new Intent[1];
        AppHarness.waitUntil(type.getSimpleName() + " started", 10000, () -> {
            Intent i;
            // Consumes every pending start and discards those of other types or with no component;
            // the first match ends the wait.
            while ((i = AppHarness.nextStarted()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    hit[0] = i;
                    return true;
                }
            }
            return false;
        });
        return hit[0];
    }

    static Activity open(Class<?> type) throws Exception {
        return AppHarness.follow(started(type));
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Reads tv_content only from the latest dialog while it is showing, so a closed dialog
        // gives null rather than stale text.
        TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.tv_content);
        return t == null ? null : t.getText().toString();
    }

    static void waitSms(GameServer server, String phone) {
        // The GameServer records a code for a phone when the app requests one, so a non-null code
        // means the SMS step finished.
        AppHarness.waitUntil("sms sent", 10000, () -> server.lastSmsCode(phone) != null);
    }

    /** Logs a password user in through the login screen; returns the screen it goes to. */
    static Intent loginByPassword(String phone, String pwd, Intent login, Class<?> next) {
        Activity a = AppHarness.launch(ActLogin.class, login);
        type(a, R.id.et_user, phone);
        type(a, R.id.et_pwd, pwd);
        // The caller's intent decides how login was opened (for example, Login_Again), and next
        // names the screen expected after success.
        click(a, R.id.bt_operate);
        return started(next);
    }

    /** Switches the login screen to SMS mode and logs the phone in with the code the stand-in sent. */
    static void loginBySms(GameServer server, Activity login, String phone) {
        // After tv_login_type switches to SMS mode, et_pwd takes the SMS code instead of a
        // password.
        click(login, R.id.tv_login_type);
        type(login, R.id.et_user, phone);
        click(login, R.id.bt_code);
        waitSms(server, phone);
        type(login, R.id.et_pwd, server.lastSmsCode(phone));
        click(login, R.id.bt_operate);
    }

    static Intent loginIntent(String action) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActLogin.class);
        // A null action leaves the extra off, which is an ordinary login.
        if (action != null) i.putExtra("Action_From_To", action);
        return i;
    }

    // ---- jobs ----

    @Test
    public void phoneAndPassword_fromUserTab_opensUserCentre() throws Exception {
        long uid = server.createUser(PHONE, "secret1");
        // Registered before the login so the single n_login post can be counted.
        BusListener bus = BusListener.on("n_login");
        Activity home = AppHarness.launch(ActIndex.class, new Intent());
        click(home, R.id.iv_user);
        Activity login = open(ActLogin.class);
        type(login, R.id.et_user, PHONE);
        type(login, R.id.et_pwd, "secret1");
        click(login, R.id.bt_operate);

        // Logging in from the user tab leads to ActUser rather than home. The session and refresh
        // token must also be persisted in Prefs for the next start.
        Activity user = open(ActUser.class);
        assertEquals(uid, SessionManager.getInstance().getUid());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, bus.calls);
        // Kept for the next start: uid and session are in Prefs.
        UserInfo kept = JSON.parseObject(Prefs.getString3("UserInfo"), UserInfo.class);
        assertEquals(uid, kept.getUid());
        assertNotNull(kept.getSession().getRefreshSession());
        AppHarness.waitUntil("profile shown", 10000, () -> AppHarness.texts(user).contains("用户1111"));
    }

    /** A login on a device without an ANDROID_ID: the login still sends a device id. */
    @Test
    public void deviceWithoutAndroidId_logsIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Clears ANDROID_ID, the device_id.xml preferences, and DeviceId's static uuid and
        // installId (set(null, …) because they are static). The login must still work with none of
        // them.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, null);
        app.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).edit().clear().commit();
        for (String name : new String[]{"uuid", "installId"}) {
            java.lang.reflect.Field ids = com.xy.lib.util.DeviceId.class.getDeclaredField(name);
            ids.setAccessible(true);
            ids.set(null, null);
        }
        long uid = server.createUser(PHONE, "secret1");
        loginByPassword(PHONE, "secret1", loginIntent(null), ActIndex.class);
        assertEquals(uid, SessionManager.getInstance().getUid());
    }

    @Test
    public void phoneAndSmsCode_goesHome() throws Exception {
        long uid = server.createUser(PHONE, "secret1");
        Activity login = AppHarness.launch(ActLogin.class, loginIntent(null));
        loginBySms(server, login, PHONE);

        // The SMS login ends at home and finishes the login screen.
        started(ActIndex.class);
        assertEquals(uid, SessionManager.getInstance().getUid());
        assertTrue(login.isFinishing());
    }

    @Test
    public void weixin_noAppTip_thenResponseFromWeixinLogsIn() throws Exception {
        Activity login = AppHarness.launch(ActLogin.class, loginIntent(null));
        click(login, R.id.bt_login_wx);
        // Robolectric has no WeChat app installed, so the button only shows the not-installed tip.
        // The response is then delivered as WeChat would send it.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        // WeChat authorised the user and answers the app's WXEntryActivity through the SDK's channel.
        server.wxAuthorize("wxcode-c3", "微信小花");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "wxcode-c3";
        resp.state = "hizhua_wx_login";
        deliverFromWeixin(resp);
        Activity entry = open(WXEntryActivity.class);
        // WXEntryActivity finishes after handing the code on; the login then stores the type and
        // nick the server returned for that code.
        assertTrue(entry.isFinishing());

        started(ActIndex.class);
        UserInfo info = SessionManager.getInstance().getUserInfo();
        assertNotNull(info);
        assertEquals(2, info.getUserType());
        assertEquals("微信小花", info.getNick());
        assertTrue(login.isFinishing());
    }

    /** What WeChat does: sends the response bundle to {package}.wxapi.WXEntryActivity with the SDK's checksum. */
    static void deliverFromWeixin(SendAuth.Resp resp) {
        Context app = RuntimeEnvironment.getApplication();
        // Reporting com.tencent.mm as the package makes the SDK send the bundle as if it came from
        // WeChat.
        Context weixin = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        Bundle b = new Bundle();
        resp.toBundle(b);
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = b;
        // The targets are the app's own package and WXEntryActivity; send returns true when it
        // started that activity.
        assertTrue(MMessageActV2.send(weixin, args));
    }

    @Test
    public void register_withSmsCode_goesToProfileStep() throws Exception {
        Activity login = AppHarness.launch(ActLogin.class, loginIntent(null));
        click(login, R.id.tv_register);
        // Registering with a fresh SMS code creates the user on the server and logs that uid in
        // before the profile step opens.
        Activity reg = open(ActRegister.class);
        type(reg, R.id.et_phone, PHONE);
        click(reg, R.id.bt_code);
        waitSms(server, PHONE);
        type(reg, R.id.et_code, server.lastSmsCode(PHONE));
        click(reg, R.id.bt_operate);

        open(ActPerfectData.class);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        long uid = server.uidOf(PHONE);
        assertTrue(uid != 0);
        assertEquals(uid, SessionManager.getInstance().getUid());
    }

    @Test
    public void firstSmsLogin_completesProfile_nickShownInUserCentre() throws Exception {
        Activity login = AppHarness.launch(ActLogin.class, loginIntent(null));
        loginBySms(server, login, PHONE);

        // A first SMS login for an unknown phone leads to the profile step, where a nick and
        // password are set.
        Activity data = open(ActPerfectData.class);
        type(data, R.id.et_nickname, "阿花");
        type(data, R.id.et_psd, "mypass88");
        click(data, R.id.bt_operate);
        Activity home = open(ActIndex.class);

        // The new password works and the user centre shows the new nick.
        SessionManager.getInstance().clearUserInfo();
        click(home, R.id.iv_user);
        Intent again = started(ActLogin.class);
        Activity user = AppHarness.follow(loginByPassword(PHONE, "mypass88", again, ActUser.class));
        AppHarness.waitUntil("nick shown", 10000, () -> AppHarness.texts(user).contains("阿花"));
    }

    @Test
    public void resetPassword_thenLoginWithNewOne() throws Exception {
        server.createUser(PHONE, "oldpass1");
        // Remember-password is switched on beforehand, so the check below shows the reset turned
        // it off.
        Prefs.putBoolean2("RememberPsd", true);
        Activity login = AppHarness.launch(ActLogin.class, loginIntent(null));
        click(login, R.id.tv_forgetpsd);
        Activity reset = open(ActResetPsd.class);
        type(reset, R.id.et_phone, PHONE);
        click(reset, R.id.bt_code);
        waitSms(server, PHONE);
        type(reset, R.id.et_psd, "newpass2");
        type(reset, R.id.et_psd_again, "newpass2");
        type(reset, R.id.et_code, server.lastSmsCode(PHONE));
        click(reset, R.id.bt_operate);

        AppHarness.waitUntil("reset dialog", 10000, () -> "密码重置成功".equals(dialogText()));
        // Confirming the reset dialog returns to ActLogin with the Action_Rest_PassWord action,
        // and that screen accepts the new password.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.bt_left));
        Intent back = started(ActLogin.class);
        assertEquals("Action_Rest_PassWord", back.getStringExtra("Action_From_To"));
        assertFalse(Prefs.getBoolean2("RememberPsd", true));

        loginByPassword(PHONE, "newpass2", back, ActIndex.class);
        assertEquals(server.uidOf(PHONE), SessionManager.getInstance().getUid());
    }

    @Test
    public void expiredSession_forcesLoginAgain() throws Exception {
        long uid = server.createUser(PHONE, "secret1");
        loginByPassword(PHONE, "secret1", loginIntent(null), ActIndex.class);
        // Expiring the sessions on the server after login makes the next request from ActUser
        // fail.
        server.expireSessions(uid);

        Activity user = AppHarness.launch(ActUser.class, new Intent());
        Intent again = started(ActLogin.class);
        assertEquals("Login_Again", again.getStringExtra("Action_From_To"));
        // The refused session produces the re-login toast, clears the stored user, finishes
        // ActUser and opens ActLogin with Login_Again.
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(SessionManager.getInstance().getUserInfo());
        assertTrue(user.isFinishing());

        loginByPassword(PHONE, "secret1", again, ActIndex.class);
        assertEquals(uid, SessionManager.getInstance().getUid());
    }

    /** A listener on the app's notification bus. */
    public static class BusListener {
        public int calls;

        static BusListener on(String name) {
            BusListener l = new BusListener();
            // Registers this object on the bus with the method name onPosted; calls increments
            // once each time that method runs.
            HzApplication.getInstance().getNotificationCenter().init(l, name, "onPosted");
            return l;
        }

        public void onPosted(Object o) {
            calls++;
        }
    }

    @Test
    public void logout_fromSettings() throws Exception {
        server.createUser(PHONE, "secret1");
        // Remember-password makes login store the account under UserAccount, so logout can be seen
        // removing it.
        Prefs.putBoolean2("RememberPsd", true);
        loginByPassword(PHONE, "secret1", loginIntent(null), ActIndex.class);
        assertEquals(PHONE, Prefs.getString3("UserAccount"));
        BusListener listener = BusListener.on("n_logout");

        Activity user = AppHarness.launch(ActUser.class, new Intent());
        click(user, R.id.rl_set);
        Activity set = open(ActSet.class);
        click(set, R.id.rl_logout);
        // Confirming the logout dialog clears the session and the stored account, posts n_logout
        // once and returns home, finishing settings.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.bt_left));

        started(ActIndex.class);
        assertTrue(set.isFinishing());
        assertNull(SessionManager.getInstance().getUserInfo());
        assertNull(Prefs.getString3("UserAccount"));
        assertEquals(1, listener.calls);
    }
}
