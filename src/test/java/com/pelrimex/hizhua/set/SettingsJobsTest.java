/*
 * Drives the settings screen under Robolectric against the local game server, checking what each
 * action leaves behind: started intents, toasts, dialogs, the clipboard and stored prefs. clean
 * resets the server to a baseline upgrade reply and wipes the session and remembered-login prefs
 * before every test, so each test logs in again itself. Most tests open settings through
 * openSettings, which comes from the user centre. They then act through click, tapVersion and
 * text, which all follow one pattern: perform the click, let the main looper run briefly, then
 * read what was started or shown.
 */
package com.pelrimex.hizhua.set;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.b.a.a.a_2;
import com.pelrimex.app.SessionManager;
import com.pelrimex.hizhua.ActGuide;
import com.pelrimex.hizhua.ActWebView;
import com.pelrimex.hizhua.AppHarness;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.account.ActLogin;
import com.pelrimex.hizhua.account.ActResetPsd;
import com.pelrimex.hizhua.find.ActVideoList;
import com.pelrimex.hizhua.index.ActIndex;
import com.pelrimex.hizhua.index.ActUser;
import com.pelrimex.hizhua.user.ActUserInfo;
import com.pelrimex.info.UserInfo;
import com.xy.lib.app.AppInfo;
import com.xy.lib.app.Prefs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and sharing, with the rules of logout and of the diagnostics taps. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * One account serves every test; because clean wipes its stored login, each test calls
     * storeLogin or logs in through the form again.
     */
    private static final String PHONE = "13800001010";
    private static final String PWD = "secret10";
    private GameServer server;

    /**
     * The servers are started once for the class, while clean resets the game server's data before
     * each test.
     */
    @BeforeClass
    public static void servers() throws Exception {
        AppHarness.startServers();
    }

    @Before
    public void clean() throws Exception {
        // Runs before any screen is launched, since every test drives the screens only through
        // performClick.
        AppHarness.enableButterKnifeClicks();
        server = GameServer.ensureStarted();
        server.reset();
        // Baseline upgrade reply that every test starts from; settingsRowsOpenTheirScreens raises
        // it to a newer version for a while and then puts this reply back.
        server.setUpgrade(42, "3.1.0330", false, "");
        SessionManager.getInstance().clearUserInfo();
        Prefs.remove("RememberPsd");
        Prefs.remove("UserAccount");
        Prefs.remove("PassWord");
    }

    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        // A newer version with a note, so that the home screen's own upgrade check finds 3.2.0 and
        // records it on the app object.
        server.setUpgrade(43, "3.2.0", false, "新功能");
        AppHarness.storeLogin(PHONE, PWD);
        ActIndex home = AppHarness.launch(ActIndex.class, new Intent());
        AppHarness.waitUntil("home's upgrade check", 20000, () -> "3.2.0".equals(home.getApp().getUpgradeVersion()));
        // Put back before settings opens, so the manual check from the update row gets the
        // baseline reply and toasts that the app is current, while tv_update still shows the newer
        // version found earlier.
        server.setUpgrade(42, "3.1.0330", false, "");
        ActSet set = openSettings();

        assertEquals("有新版本", text(set, R.id.tv_update));
        assertEquals(AppInfo.getVersionName(), text(set, R.id.tv_version));
        assertEquals(View.VISIBLE, set.findViewById(R.id.rl_reset_pwd).getVisibility());
        // follow turns the started intent into a launched activity, so the about screen's texts
        // can be read.
        Activity about = AppHarness.follow(click(set, R.id.rl_about, ActAboutUs.class));
        assertTrue(AppHarness.texts(about).toString(), AppHarness.texts(about).contains("关于我们"));
        Intent faq = click(set, R.id.rl_faq, ActWebView.class);
        assertEquals("常见问题", faq.getStringExtra(ActWebView.webTitle));
        // The FAQ row sends both the title and the URL from the string resource as extras to the
        // shared web view screen.
        assertEquals(set.getString(R.string.url_faq), faq.getStringExtra(ActWebView.webUrl));
        assertNotNull(click(set, R.id.rl_guide, ActGuide.class));
        assertNotNull(click(set, R.id.rl_modify, ActUserInfo.class));
        assertNotNull(click(set, R.id.rl_reset_pwd, ActResetPsd.class));
        // Asks the server again; the server now gives the baseline reply, so the expected toast
        // says the app is already up to date.
        set.findViewById(R.id.rl_update).performClick();
        AppHarness.waitUntil("upgrade reply", 10000, () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        set.findViewById(R.id.rl_clear).performClick();
        AppHarness.waitUntil("cache cleared", 10000, () -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rateWithoutMarketShowsTip() throws Exception {
        AppHarness.storeLogin(PHONE, PWD);
        ActSet set = openSettings();
        // With checkActivities on, Robolectric fails any startActivity that no activity resolves,
        // so the rating intent finds no app market and the screen falls back to its tip toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        set.findViewById(R.id.rl_score).performClick();
        AppHarness.runFor(100);
        assertEquals("没有找到应用市场", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fiveQuickTapsShowDiagnosticsAndCopyThem() throws Exception {
        UserInfo user = AppHarness.storeLogin(PHONE, PWD);
        ActSet set = openSettings();
        // All five taps land before the looper runs, so they count as one quick burst.
        tapVersion(set, 5);
        String shown = String.join("\n", AppHarness.dialogTexts());
        assertTrue(shown, shown.contains("UID：" + user.getUid()));
        assertTrue(shown, shown.contains("Session：" + user.getSession().getSession()));
        // The dialog's left button copies its text to the clipboard and toasts the copy message.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.bt_left).performClick();
        AppHarness.runFor(100);
        ClipboardManager cm = (ClipboardManager) set.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is read back from the system clipboard, so the check covers what was
        // really copied and not just what the dialog showed.
        String copied = cm.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains("Session：" + user.getSession().getSession()));
        assertEquals("复制成功，可以发给程序猿了。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void diagnosticsNeedFiveQuickTaps() throws Exception {
        AppHarness.storeLogin(PHONE, PWD);
        ActSet set = openSettings();
        // Taps 1 to 4 show nothing, the 900 ms pause resets the count, taps 5 to 8 count as 1 to 4
        // again, and only tap 9 is the fifth quick tap that opens the dialog.
        tapVersion(set, 4);
        assertTrue(AppHarness.dialogTexts().isEmpty());
        Thread.sleep(900);
        tapVersion(set, 4);
        assertTrue("a slow tap starts the count again", AppHarness.dialogTexts().isEmpty());
        tapVersion(set, 1);
        assertFalse(AppHarness.dialogTexts().isEmpty());
    }

    @Test
    public void logoutClearsWhatLoginStored() throws Exception {
        // The account is created directly on the server because this test logs in through the form
        // instead of through storeLogin.
        server.createUser(PHONE, PWD);
        ActLogin login = AppHarness.launch(ActLogin.class, new Intent());
        ((EditText) login.findViewById(R.id.et_user)).setText(PHONE);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(PWD);
        ((CheckBox) login.findViewById(R.id.cb_remember)).setChecked(true);
        // Remember is ticked, so login writes UserAccount, PassWord and RememberPsd; the checks
        // after logout make sure all three are cleared.
        login.findViewById(R.id.bt_operate).performClick();
        AppHarness.waitUntil("login", 10000, () -> SessionManager.getInstance().getUserInfo() != null);
        long uid = SessionManager.getInstance().getUid();
        assertEquals(PHONE, Prefs.getString3("UserAccount"));
        // After login, a_2's recorded calls include a(uid); after logout, the last recorded call
        // must be b().
        assertTrue(a_2.getCalls().contains("a(" + uid + ")"));

        ActSet set = openSettings();
        set.findViewById(R.id.rl_logout).performClick();
        AppHarness.runFor(100);
        // bt_left confirms the logout dialog; the runFor after it lets the clearing, the home
        // start and the finish happen.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.bt_left).performClick();
        AppHarness.runFor(100);

        assertNull(SessionManager.getInstance().getUserInfo());
        // Each default is chosen so the check passes only if the entry is removed or left empty,
        // never if it still holds the logged-in value.
        assertEquals("", Prefs.getString2("UserInfo", ""));
        assertNull(Prefs.getString2("UserAccount", null));
        assertNull(Prefs.getString2("PassWord", null));
        assertFalse(Prefs.getBoolean2("RememberPsd", false));
        assertEquals("b()", a_2.getCalls().get(a_2.getCalls().size() - 1));
        // Logout starts the home screen and finishes settings, instead of just going back to the
        // user centre.
        Intent home = AppHarness.nextStarted();
        assertEquals(ActIndex.class.getName(), home.getComponent().getClassName());
        assertTrue(set.isFinishing());
        // A new login form proves that nothing remembered is left: the phone field is empty and
        // the remember box is unticked.
        ActLogin again = AppHarness.launch(ActLogin.class, new Intent());
        assertEquals("", text(again, R.id.et_user));
        assertFalse(((CheckBox) again.findViewById(R.id.cb_remember)).isChecked());
    }

    @Test
    public void sharingAVideoGoesThroughTheShareDialog() throws Exception {
        UserInfo user = AppHarness.storeLogin(PHONE, PWD);
        // A grab record for this user gives the my_videos list one entry with a share button.
        server.addGrab(user.getUid(), "M1001", true, System.currentTimeMillis());
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActVideoList.class).putExtra("Activity_Type", "my_videos");
        // Built through an ActivityController rather than AppHarness.launch, so the Weibo reply
        // can later be delivered with newIntent.
        ActivityController<ActVideoList> c = Robolectric.buildActivity(ActVideoList.class, start).setup();
        ActVideoList list = c.get();
        AppHarness.waitUntil("my videos", 10000, () -> list.findViewById(R.id.bt_share) != null);

        list.findViewById(R.id.bt_share).performClick();
        AppHarness.runFor(100);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.view_share_wx).performClick();
        AppHarness.runFor(100);
        // The WeChat option reports that WeChat is missing in a dialog instead of starting
        // anything.
        assertTrue(AppHarness.dialogTexts().toString(), AppHarness.dialogTexts().contains("未安装微信"));

        list.findViewById(R.id.bt_share).performClick();
        AppHarness.runFor(100);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.view_share_weibo).performClick();
        Intent[] weibo = new Intent[1];
        // The lambda needs an effectively final variable, so a one-slot array holds the intent
        // that the Weibo share starts.
        AppHarness.waitUntil("the Weibo answer", 10000, () -> (weibo[0] = AppHarness.nextStarted()) != null);
        // Hands the started intent back to the list as a new intent, which acts as the share
        // reply; the screen then shows the failure dialog.
        c.newIntent(weibo[0]);
        AppHarness.runFor(1500);
        assertTrue(AppHarness.dialogTexts().toString(), AppHarness.dialogTexts().contains("分享失败"));
    }

    /**
     * Returns settings only after the user centre has launched and the intents it started on its
     * own have been drained.
     */
    private static ActSet openSettings() throws Exception {
        ActUser user = AppHarness.launch(ActUser.class, new Intent());
        AppHarness.runFor(100);
        // Drains what the user centre started on launch, so click's nextStarted sees only the
        // intent from the settings row.
        while (AppHarness.nextStarted() != null) {
            // screens the user centre started before
        }
        return (ActSet) AppHarness.follow(click(user, R.id.rl_set, ActSet.class));
    }

    /** Clicks the view and returns the intent it started for the expected screen. */
    private static Intent click(Activity a, int id, Class<? extends Activity> expected) {
        a.findViewById(id).performClick();
        AppHarness.runFor(100);
        // Null here means the click started nothing, which the next assert turns into a clear
        // failure.
        Intent i = AppHarness.nextStarted();
        assertNotNull("nothing started by a click", i);
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Runs the looper once, after all the taps, so the taps arrive as a quick burst; calling it
     * per tap would space them apart.
     */
    private static void tapVersion(ActSet set, int times) {
        for (int i = 0; i < times; i++) {
            set.findViewById(R.id.rl_version).performClick();
        }
        AppHarness.runFor(100);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
