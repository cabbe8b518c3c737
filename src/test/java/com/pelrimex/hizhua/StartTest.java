/*
 * Drives the app's launch sequence under Robolectric. Each test starts the launcher through
 * AppHarness and advances the main looper, either for a fixed time or until a condition holds. It
 * then reads the screen the app asked to start and opens it. Before each test, the GameServer is
 * reset and the SessionManager user is cleared, and Prefs keys such as isFirstInstall decide
 * whether the guide or the home screen comes next. The tests cover the first-launch guide, the
 * splash pause before routing, session refresh and a refused refresh, synced error texts, the
 * one-time install report, and the guide's pages.
 */
package com.pelrimex.hizhua;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelrimex.app.ErrorMessages;
import com.pelrimex.app.SessionManager;
import com.pelrimex.hizhua.account.ActLogin;
import com.pelrimex.hizhua.account.ActRegister;
import com.pelrimex.hizhua.index.ActIndex;
import com.pelrimex.info.UserInfo;
import com.xy.lib.app.Prefs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and the guide, followed from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private GameServer server;

    /**
     * Starts the servers once for the class; setUp later relies on GameServer.ensureStarted
     * handing back the running one.
     */
    @BeforeClass
    public static void servers() throws Exception {
        AppHarness.startServers();
    }

    @Before
    public void setUp() {
        // The reset and the cleared user give each test a logged-out start, so counts like
        // installReports().size() == 1 cover only this test's launches.
        server = GameServer.ensureStarted();
        server.reset();
        SessionManager.getInstance().clearUserInfo();
    }

    /**
     * Returns null when nothing was started, so assertEquals fails with a readable message; the
     * intent must name a component.
     */
    private static String started(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    // A launch after the first one: the splash pause, then the screen the launcher routes to.
    private Activity launchAgainAndRoute() throws Exception {
        // Marking the install as not first makes the launcher skip the guide. In the first test,
        // no route had appeared 1500 ms after the upgrade check, and one had appeared by 2100 ms.
        // So 2100 ms of looper time here lets the splash pause end.
        Prefs.putBoolean2("isFirstInstall", false);
        AppHarness.launchApp();
        AppHarness.runFor(2100);
        return AppHarness.follow(AppHarness.nextStarted());
    }

    /**
     * The home grid's adapter count is the number of machines shown; these tests expect 4 once the
     * home list has loaded.
     */
    private static int machinesShown(Activity home) {
        return ((GridView) home.findViewById(R.id.gridView)).getAdapter().getCount();
    }

    @Test
    public void firstLaunchShowsGuideLaterLaunchGoesHomeAfterPause() throws Exception {
        // With no isFirstInstall stored, the loading screen starts ActGuide at once and finishes
        // itself.
        Activity loading = AppHarness.launchApp();
        assertEquals(ActGuide.class.getName(), started(AppHarness.nextStarted()));
        assertTrue(loading.isFinishing());
        // Opening the guide clears isFirstInstall (checked in the guide test), so the second
        // launchApp below takes the later-launch route.
        AppHarness.follow(new Intent(loading, ActGuide.class));

        AppHarness.launchApp();
        // The upgrade request is the time anchor. No route after 1500 ms, then a route after 600
        // ms more, puts the pause between 1.5 and 2.1 s.
        AppHarness.waitUntil("upgrade check", 10000, () -> server.requests().contains("GET app/upgrade"));
        AppHarness.runFor(1500);
        assertNull("no route before the pause", AppHarness.nextStarted());
        AppHarness.runFor(600);
        Intent next = AppHarness.nextStarted();
        assertEquals(ActIndex.class.getName(), started(next));
        Activity home = AppHarness.follow(next);
        AppHarness.waitUntil("hot machines", 10000, () -> machinesShown(home) == 4);
    }

    @Test
    public void storedSessionIsRefreshedOnLaunch() throws Exception {
        Prefs.putBoolean2("isFirstInstall", false);
        // Stores a logged-in user whose session token is kept in old; the launch is expected to
        // refresh that token.
        UserInfo user = AppHarness.storeLogin("13800000002", "secret2");
        String old = user.getSession().getSession();
        AppHarness.launchApp();
        AppHarness.waitUntil("refreshed session", 10000,
                () -> !old.equals(SessionManager.getInstance().getUserInfo().getSession().getSession()));
        // Also reads the persisted UserInfo JSON. The refresh must replace the token in Prefs as
        // well as in memory, and keep the same uid.
        UserInfo stored = JSON.parseObject(Prefs.getString3("UserInfo"), UserInfo.class);
        assertNotEquals(old, stored.getSession().getSession());
        assertEquals(user.getUid(), stored.getUid());
    }

    @Test
    public void failedRefreshLeadsToLoginExceptOnLoading() throws Exception {
        Prefs.putBoolean2("isFirstInstall", false);
        UserInfo user = AppHarness.storeLogin("13800000003", "secret3");
        // A refresh session of "revoked" plus a login backdated by 3 hours (10,800,000 ms) set up
        // a launch whose session refresh fails.
        user.getSession().setRefreshSession("revoked");
        user.setLoginTime(System.currentTimeMillis() - 3 * 3600 * 1000L);
        SessionManager.getInstance().saveUserInfo(user);

        // Counting the recorded calls first lets skip(reported) look only at calls made during
        // this launch, for one naming ActLoading with 1002.
        int reported = com.b.a.a.a_2.getCalls().size();
        AppHarness.launchApp();
        AppHarness.waitUntil("refusal reported", 10000, () -> com.b.a.a.a_2.getCalls().stream().skip(reported)
                .anyMatch(c -> c.contains("ActLoading") && c.contains("1002")));
        AppHarness.runFor(2100);
        // Despite the refusal, the loading screen still routes home and leaves the stored user in
        // place.
        assertEquals("the loading screen routes on", ActIndex.class.getName(), started(AppHarness.nextStarted()));
        assertNotNull(SessionManager.getInstance().getUserInfo());

        AppHarness.follow(new Intent(RuntimeEnvironment.getApplication(), ActIndex.class));
        // The one-element array lets the lambda keep the intent it consumed, since a lambda cannot
        // assign a local variable.
        Intent[] login = new Intent[1];
        AppHarness.waitUntil("login screen", 10000, () -> (login[0] = AppHarness.nextStarted()) != null);
        assertEquals(ActLogin.class.getName(), started(login[0]));
        // Only the home screen reacts to the stale session: it starts ActLogin with Login_Again
        // and the stored user is gone.
        assertEquals("Login_Again", login[0].getStringExtra("Action_From_To"));
        assertNull(SessionManager.getInstance().getUserInfo());
    }

    @Test
    public void errorTextsSyncedAndUsedByALaterErrorDialog() throws Exception {
        Prefs.putBoolean2("isFirstInstall", false);
        AppHarness.launchApp();
        // The error-text version is stored under a key read from resources; the wait ends when the
        // synced version reaches 1.
        String key = str(R.string.p_error_code_version);
        AppHarness.waitUntil("error texts", 10000, () -> Prefs.getInt2(key) == 1);
        // After the sync, code 1005 resolves to the synced text, which the register step below
        // must then show.
        assertEquals("验证码错误或已过期", ErrorMessages.getErrorText(1005));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActLogin.class);
        intent.putExtra("Action_From_To", "Login_Again");
        Activity login = AppHarness.launch(ActLogin.class, intent);
        login.findViewById(R.id.tv_register).performClick();
        Activity register = AppHarness.follow(AppHarness.nextStarted());
        assertTrue(register instanceof ActRegister);
        ((EditText) register.findViewById(R.id.et_phone)).setText("13800000004");
        ((EditText) register.findViewById(R.id.et_code)).setText("000000");
        register.findViewById(R.id.bt_operate).performClick();
        AppHarness.waitUntil("error dialog", 10000, () -> AppHarness.dialogTexts().contains("验证码错误或已过期"));
    }

    @Test
    public void installReportedOnce() throws Exception {
        // Phone-state access is granted before the launch that sends the install report, whose
        // deviceId is checked to be non-empty.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity home = launchAgainAndRoute();
        // The new-install flag defaults to true when absent, so the wait ends only after the app
        // writes false once it has reported.
        AppHarness.waitUntil("install report", 10000,
                () -> !Prefs.getBoolean2(str(R.string.p_new_install), true));
        assertEquals(1, server.installReports().size());
        JSONObject device = JSON.parseObject(server.installReports().get(0));
        assertEquals("yybmk", device.getString("channel"));
        assertEquals("android", device.getString("os"));
        assertFalse(device.getString("deviceId").isEmpty());

        // A second launch, waited on until the home list is loaded, must leave the report count at
        // 1.
        home.finish();
        Activity again = launchAgainAndRoute();
        AppHarness.waitUntil("home again", 10000, () -> machinesShown(again) == 4);
        assertEquals(1, server.installReports().size());
    }

    @Test
    public void guideFivePagesSkipAndLastPage() throws Exception {
        AppHarness.launchApp();
        // First launch: follows the guide start. Opening the guide shows the guide_tip toast and
        // clears isFirstInstall.
        ActGuide guide = (ActGuide) AppHarness.follow(AppHarness.nextStarted());
        ViewPager pager = guide.findViewById(R.id.viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(str(R.string.guide_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(Prefs.getBoolean2("isFirstInstall", true));
        // Skip on a first-run guide routes home and finishes the guide.
        guide.findViewById(R.id.bt_skip).performClick();
        assertEquals(ActIndex.class.getName(), started(AppHarness.nextStarted()));
        assertTrue(guide.isFinishing());

        // Later, from Settings: the last page only closes the guide.
        ActGuide again = AppHarness.launch(ActGuide.class, new Intent(guide, ActGuide.class));
        ViewPager pager2 = again.findViewById(R.id.viewpager);
        // Index 4 is the last of the 5 pages. Jumping without animation and then running the
        // looper for 100 ms lets the pager lay out that page.
        pager2.setCurrentItem(4, false);
        AppHarness.runFor(100);
        View last = null;
        // The pager holds several pages as children; the one with a click listener is taken as the
        // last page.
        for (int i = 0; i < ((ViewGroup) pager2).getChildCount(); i++) {
            if (pager2.getChildAt(i).hasOnClickListeners()) last = pager2.getChildAt(i);
        }
        assertNotNull("the last page takes taps", last);
        last.performClick();
        // Tapping the last page of a guide opened this way starts no screen and only finishes the
        // guide.
        assertNull(AppHarness.nextStarted());
        assertTrue(again.isFinishing());
    }
}
