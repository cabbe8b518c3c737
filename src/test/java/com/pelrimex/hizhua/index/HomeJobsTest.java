/*
 * Tests the home screen and the full machine list against the stub game server. It covers what
 * home shows once loaded, banner and list clicks, the bottom tabs, the double back press that
 * exits, when home reloads, and paging through the list. Each test starts from a reset server, no
 * stored login and an empty queue of started intents, so nextStarted only sees this test's
 * intents. Request counts recorded by the server, read through count(), show how often a screen
 * asked for data. Most tests open home through loadedHome, which waits until its three kinds of
 * data have arrived.
 */
package com.pelrimex.hizhua.index;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrimex.app.SessionManager;
import com.pelrimex.hizhua.ActWebView;
import com.pelrimex.hizhua.AppHarness;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.account.ActLogin;
import com.pelrimex.hizhua.game.ActMachineWatch;
import com.pelrimex.hizhua.user.ActProductList;
import com.pelrimex.info.MachineInfo;
import com.pelrimex.view.banner.AdPlayBanner;
import com.pulltorefresh.PullToRefreshScrollView;
import com.xy.lib.util.DataHolder;
import com.xy.pullrefresh.PullToRefreshGridView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Collections;

import stubserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Home: notices, banners, hot machines, the full machine list, the bottom tabs, leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Set in reset before each test rather than at declaration.
     */
    private GameServer server;

    @BeforeClass
    public static void servers() throws Exception {
        AppHarness.startServers();
    }

    @Before
    public void reset() {
        server = GameServer.ensureStarted();
        // Brings the stub data back to its start, so notices and machines added by earlier tests
        // do not carry over.
        server.reset();
        // Logged out, so each test sees guest behaviour unless it stores a login.
        SessionManager.getInstance().clearUserInfo();
        // Drains the intents earlier tests started; nextStarted returns null once none are left.
        while (AppHarness.nextStarted() != null) {
            // drop what earlier tests started
        }
    }

    // ---- jobs ----

    @Test
    public void d1HomeShowsNoticesBannersAndHotMachines() {
        ActIndex a = loadedHome().get();
        // Exact text, inner spaces included.
        assertEquals("欢迎来到抓娃娃！             每日签到可领取10CP", marquee(a));
        // Child 1 of the banner holds one indicator point per banner; child 0 is the ViewPager
        // read by pager().
        ViewGroup points = (ViewGroup) ((AdPlayBanner) a.findViewById(R.id.banner)).getChildAt(1);
        assertEquals(2, points.getChildCount()); // one point per banner
        // Compared as one joined string, so the order of the hot machines, their counts and prices
        // is checked too.
        assertTrue(AppHarness.texts(a).toString(), AppHarness.texts(a).toString()
                .contains("热门机器, 全部机器 〉, 小熊机, 围观 0 人　排队 0 人, 10, 兔子机, 围观 0 人　排队 0 人, 20, 话费机"));
    }

    /**
     * The first banner opens its web page without a login.
     */
    @Test
    public void d2ViewBannerOpensItsPage() throws Exception {
        ActIndex a = loadedHome().get();
        currentPage(pager(a)).performClick();
        Intent next = AppHarness.nextStarted();
        assertEquals(ActWebView.class.getName(), next.getComponent().getClassName());
        ActWebView web = (ActWebView) AppHarness.follow(next);
        assertEquals("新手指南", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        // The page URL is built from AppConfig.serverUrl, the same base the app uses for its
        // requests.
        assertEquals(com.pelrimex.app.AppConfig.serverUrl + "/h5/hizhua/faq.html",
                ((com.tencent.smtt.sdk.WebView) web.findViewById(R.id.tbsWebView)).getUrl());
    }

    @Test
    public void d3FullListOpensAndAMachineOpensItsWatchScreen() throws Exception {
        ActIndex a = loadedHome().get();
        ScrollView sv = ((PullToRefreshScrollView) a.findViewById(R.id.pScrollView)).getRefreshableView();
        // Scrolls to the bottom first, so the upward drag pulls past the end of the content.
        sv.scrollTo(0, sv.getChildAt(0).getHeight());
        // Pulling up past the end opens the machine list; the list is then opened again through
        // the link.
        AppHarness.drag(a.findViewById(R.id.pScrollView), -400);
        assertEquals(ActMachineList.class.getName(), AppHarness.nextStarted().getComponent().getClassName());
        a.findViewById(R.id.view_all_machine).performClick();
        ActMachineList list = (ActMachineList) AppHarness.follow(AppHarness.nextStarted());
        GridView grid = grid(list);
        // The stub server holds four machines after a reset.
        AppHarness.waitUntil("machine list", 10000, () -> grid.getAdapter().getCount() == 4);
        assertTrue(AppHarness.texts(list).containsAll(java.util.Arrays.asList("小熊机", "兔子机", "话费机", "维护机")));
        // Position 1 is the second machine, M1002.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(ActMachineWatch.class.getName(), AppHarness.nextStarted().getComponent().getClassName());
        // The chosen machine goes to the watch screen through DataHolder under
        // ActMachineWatch._Key, not in the intent.
        assertEquals("M1002", ((MachineInfo) DataHolder.getInstance().get(ActMachineWatch._Key)).getMid());
    }

    @Test
    public void d4TabsSwitchScreensAndMarkTheCurrentOne() throws Exception {
        ActIndex a = loadedHome().get();
        assertTabs(a, R.id.iv_home);
        tap(a, R.id.iv_home);
        // The home tab on home starts nothing.
        assertNull(AppHarness.nextStarted());
        tap(a, R.id.iv_game);
        Intent next = AppHarness.nextStarted();
        // The games tab brings an existing screen forward instead of stacking a new one.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        android.app.Activity games = AppHarness.follow(next);
        assertTabs(games, R.id.iv_game);
        tap(games, R.id.iv_find);
        android.app.Activity find = AppHarness.follow(AppHarness.nextStarted());
        assertTabs(find, R.id.iv_find);
        tap(find, R.id.iv_user);
        next = AppHarness.nextStarted();
        assertEquals(ActLogin.class.getName(), next.getComponent().getClassName());
        // A guest on the user tab is sent to login, and the extra marks that the user screen comes
        // next.
        assertEquals("Action_MainAc_To_UserAc", next.getStringExtra("Action_From_To"));
        AppHarness.storeLogin("13800000005", "secret5");
        // With a stored login, the same tap opens the user screen.
        tap(find, R.id.iv_user);
        android.app.Activity user = AppHarness.follow(AppHarness.nextStarted());
        assertTabs(user, R.id.iv_user);
        // The marked one is the tab beside its label, not the avatar above it.
        assertTrue(((android.view.View) user.findViewById(R.id.tv_user).getParent()).findViewById(R.id.iv_user).isSelected());
        // The home tab from the games screen starts ActIndex.
        tap(games, R.id.iv_home);
        assertEquals(ActIndex.class.getName(), AppHarness.nextStarted().getComponent().getClassName());
    }

    @Test
    public void d5BackTwiceWithinTwoSecondsLeavesTheApp() throws Exception {
        ActIndex a = loadedHome().get();
        // The first back press shows a toast instead of leaving.
        back(a);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // Waits past two seconds, so the next back press counts as a first press and shows the
        // toast again.
        Thread.sleep(2100);
        ShadowToast.reset();
        back(a);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // System.exit is refused for this one call, so the test JVM lives on and sees the exit status.
        SecurityManager before = System.getSecurityManager();
        // A one-slot array, because the anonymous class cannot assign a local variable.
        final Integer[] status = new Integer[1];
        System.setSecurityManager(new SecurityManager() {
            // Allowing every permission means only exit is blocked, and the old manager can be set
            // back afterwards.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                // Keeps the status so it can be checked after the exception.
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            // This press comes within two seconds of the last, so the app calls System.exit, and
            // checkExit turns the call into this exception.
            back(a);
        } catch (SecurityException expected) {
            // the exit call
        } finally {
            // Restored in finally, so later tests do not run under this manager.
            System.setSecurityManager(before);
        }
        assertEquals(Integer.valueOf(0), status[0]);
    }

    // ---- rules ----

    @Test
    public void reloadsAfterTenMinutesOrOnPullDown() throws Exception {
        ActivityController<ActIndex> c = loadedHome();
        ActIndex a = c.get();
        server.addNotice("新机器上线");
        // Baseline of notice requests so far; only the change is checked.
        int asked = count("GET notice");
        // ActIndex reads the wall clock, which Robolectric does not move: the time of its last load is set back.
        Field time = ActIndex.class.getDeclaredField("time");
        time.setAccessible(true);
        // 9 minutes ago is under the ten-minute limit, so this restart must not reload.
        time.setLong(a, System.currentTimeMillis() - 9 * 60 * 1000);
        // A full stop and restart, the path the screen takes when it is returned to.
        c.pause().stop().restart().start().resume();
        AppHarness.runFor(500);
        // Scheduled work runs, background threads get real time, then scheduled work runs again,
        // so a reload would have had time to show.
        Thread.sleep(300);
        AppHarness.runFor(500);
        assertEquals(asked, count("GET notice"));
        // One hot-machine request, from the first load.
        assertEquals(1, count("GET machine/hot"));
        assertFalse(marquee(a).contains("新机器上线"));

        // 10 min + 1 s ago is just past the limit, so this restart reloads notices, banners and
        // hot machines once each.
        time.setLong(a, System.currentTimeMillis() - 10 * 60 * 1000 - 1000);
        c.pause().stop().restart().start().resume();
        AppHarness.waitUntil("reload after ten minutes", 10000, () -> marquee(a).endsWith("新机器上线"));
        assertEquals(asked + 1, count("GET notice"));
        assertEquals(2, count("GET machine/hot"));
        // Two banner posts: the first load and this reload.
        assertEquals(2, count("POST config/banner"));

        server.addNotice("周末双倍");
        // A 400 px downward drag is a pull to refresh, which reloads whatever the time; hot
        // machines are now asked for a third time.
        AppHarness.drag(a.findViewById(R.id.pScrollView), 400);
        AppHarness.waitUntil("reload on pull-down", 10000, () -> marquee(a).endsWith("周末双倍"));
        assertEquals(3, count("GET machine/hot"));
    }

    @Test
    public void emptyNoticeListShowsPlaceholderAndIsAskedForOnNextResume() {
        server.clearNotices();
        ActivityController<ActIndex> c = Robolectric.buildActivity(ActIndex.class, new Intent()).setup();
        ActIndex a = c.get();
        // With no notices the marquee shows this placeholder.
        AppHarness.waitUntil("placeholder", 10000, () -> "暂无公告！".equals(marquee(a)));
        server.addNotice("今日上新");
        // A plain pause and resume, with no ten-minute wait, asks for the notices again because
        // the last answer was empty.
        c.pause().resume();
        AppHarness.waitUntil("notice asked again", 10000, () -> "今日上新".equals(marquee(a)));
    }

    @Test
    public void clickBannerNeedsALogin() throws Exception {
        ActIndex a = loadedHome().get();
        ViewPager pager = pager(a);
        // Index of the first banner shown.
        int first = pager.getCurrentItem();
        AppHarness.runFor(4500); // auto-play moves on to the second banner, a "click" banner
        assertEquals(first + 1, pager.getCurrentItem());
        View page = currentPage(pager);
        page.performClick();
        Intent next = AppHarness.nextStarted();
        assertEquals(ActLogin.class.getName(), next.getComponent().getClassName());
        // A guest's click opens login with Login_Again, and home stays open.
        assertEquals("Login_Again", next.getStringExtra("Action_From_To"));
        assertFalse(a.isFinishing());

        AppHarness.storeLogin("13800000005", "secret5");
        // Logged in, the same page opens the product list.
        page.performClick();
        assertEquals(ActProductList.class.getName(), AppHarness.nextStarted().getComponent().getClassName());
    }

    @Test
    public void machineListLoadsPageByPage() {
        // Adds M2101 to M2121, named 新机1 to 新机21; with the four machines after a reset, that is
        // 25.
        for (int i = 1; i <= 21; i++) {
            server.addMachine("M2" + (100 + i), "新机" + i);
        }
        ActMachineList list = AppHarness.launch(ActMachineList.class, new Intent());
        GridView grid = grid(list);
        // Pages hold 20, so 20 of the 25 come first.
        AppHarness.waitUntil("first page", 10000, () -> grid.getAdapter().getCount() == 20);
        AppHarness.runFor(100); // lays the grid out
        AppHarness.drag(list.findViewById(R.id.listItem), -1500); // a fling to the end of the list
        // Scheduled work runs on each poll, so the load started at the end of the list can finish.
        AppHarness.waitUntil("second page", 10000, () -> {
            AppHarness.runFor(100);
            return grid.getAdapter().getCount() == 25;
        });
        // Index 24 is the 25th item, the last one added, so added machines come after the reset
        // ones.
        assertEquals("新机21", ((MachineInfo) grid.getAdapter().getItem(24)).getName());
        // After the short second page of 5, the end-of-data footer shows.
        assertTrue(AppHarness.texts(list).contains("没有更多数据了"));
        // Two GET machine requests, one per page.
        assertEquals(2, count("GET machine"));

        // Back to the top first, so the downward drag is a pull to refresh.
        grid.setSelection(0);
        AppHarness.runFor(100);
        AppHarness.drag(list.findViewById(R.id.listItem), 400);
        // A refresh replaces the list with the first page, 20 items, instead of adding 20 to the
        // 25.
        AppHarness.waitUntil("first page again", 10000, () -> grid.getAdapter().getCount() == 20);
        assertEquals(3, count("GET machine"));
    }

    // ---- helpers ----

    /** Home as the launcher opens it, once its notices, banners and hot machines are shown. */
    private ActivityController<ActIndex> loadedHome() {
        // setup runs create, start and resume.
        ActivityController<ActIndex> c = Robolectric.buildActivity(ActIndex.class, new Intent()).setup();
        ActIndex a = c.get();
        // Notices, banners and hot machines arrive separately, so all three are awaited.
        AppHarness.waitUntil("home data", 10000, () -> marquee(a).length() > 0
                && pager(a).getAdapter().getCount() > 0 && ((GridView) a.findViewById(R.id.gridView)).getCount() > 0);
        AppHarness.runFor(100);
        return c;
    }

    private static String marquee(android.app.Activity a) {
        return ((TextView) a.findViewById(R.id.tv_marqueeView)).getText().toString();
    }

    private static ViewPager pager(ActIndex a) {
        return (ViewPager) ((AdPlayBanner) a.findViewById(R.id.banner)).getChildAt(0);
    }

    /** The page the banner shows once its scroll has settled (frames are not drawn here, so they are run). */
    private static View currentPage(ViewPager pager) {
        // 60 frames of 16 ms, about a second of scheduled time, with computeScroll moving the
        // scroller on each frame.
        for (int i = 0; i < 60; i++) {
            pager.computeScroll();
            AppHarness.runFor(16);
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A settled page starts exactly at the pager's scroll offset; while it scrolls, no
            // child matches.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static GridView grid(ActMachineList list) {
        return ((PullToRefreshGridView) list.findViewById(R.id.listItem)).getRefreshableView();
    }

    private static void tap(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
        // Lets work posted by the click run, so a started screen shows up in nextStarted.
        AppHarness.runFor(100);
    }

    private static void assertTabs(android.app.Activity a, int current) {
        // Exactly one of the four tabs is selected; the class name in the message names the screen
        // that failed.
        for (int id : new int[]{R.id.iv_home, R.id.iv_game, R.id.iv_find, R.id.iv_user}) {
            assertEquals(a.getClass().getSimpleName(), id == current, a.findViewById(id).isSelected());
        }
    }

    private static void back(android.app.Activity a) {
        // Down and then up, a full key press, since a screen may act on either event.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private int count(String request) {
        // Counts exact matches of the method-and-path string, such as "GET notice", among every
        // request since the reset.
        return Collections.frequency(server.requests(), request);
    }
}
