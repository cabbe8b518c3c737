/*
 * Exercises the Find tab, the rank list and the video list under Robolectric against the stub game
 * server, seeding grabs with chosen times and results before opening screens. setUp resets the
 * server and the app session and creates the test's own user, logged out. Tests that need a
 * session call AppHarness.storeLogin or log in through the login screen. The private helpers find
 * the next started activity or shown dialog, read the sign web view's last URL, collect visible
 * texts and push a grid to its end. AppConfig.pageSize is static app state, so setUp saves it and
 * tearDown restores it.
 */
package com.pelrimex.hizhua.find;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pelrimex.app.AppConfig;
import com.pelrimex.app.SessionManager;
import com.pelrimex.hizhua.AppHarness;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.account.ActLogin;
import com.pelrimex.hizhua.index.ActFind;
import com.pelrimex.hizhua.index.ActIndex;
import com.pelrimex.hizhua.view.DialogVideoPlay;
import com.pelrimex.media.IjkVideoView;
import com.pelrimex.view.dialog.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Find tab (sign-in page, rank, my videos), the ranking, grab videos, sharing a video. */
@RunWith(RobolectricTestRunner.class)
public class FindJobsTest {
    /**
     * The rank assertions expect this user's nickname as 用户7003, from the phone's last four
     * digits; the seeded users 7001 and 7002 follow the same pattern.
     */
    private static final String PHONE = "13800007003", PWD = "secret1";
    private GameServer server;
    /**
     * Server uid of the test's own user, compared against SessionManager to detect a finished
     * login.
     */
    private long me;
    private int pageSize;

    @BeforeClass
    public static void servers() throws Exception {
        AppHarness.startServers();
    }

    /**
     * The server is reset before the user is created, and the app session is cleared so every test
     * starts logged out.
     */
    @Before
    public void setUp() throws Exception {
        AppHarness.enableButterKnifeClicks();
        server = GameServer.ensureStarted();
        server.reset();
        SessionManager.getInstance().clearUserInfo();
        me = server.createUser(PHONE, PWD);
        pageSize = AppConfig.pageSize;
    }

    @After
    public void tearDown() {
        AppConfig.pageSize = pageSize;
    }

    @Test
    public void findTabShowsSignPageRankAndMyVideos() throws Exception {
        // One won and one lost grab: both show under my videos, filling the second slot and
        // leaving the third hidden.
        server.addGrab(me, "M1001", true, System.currentTimeMillis());
        server.addGrab(me, "M1002", false, System.currentTimeMillis());
        AppHarness.storeLogin(PHONE, PWD);
        ActIndex index = AppHarness.launch(ActIndex.class, new Intent());
        index.findViewById(R.id.iv_find).performClick();
        ActFind find = Robolectric.buildActivity(ActFind.class, started(ActFind.class)).setup().get();

        String session = SessionManager.getInstance().getUserInfo().getSession().getSession();
        String sign = find.getString(R.string.url_sign);
        AppHarness.waitUntil("my videos", 5000, () -> find.findViewById(R.id.view_video_2).getVisibility() == View.VISIBLE);
        // Logged in, the sign page URL is url_sign followed by the session; after logout the page
        // reloads with url_sign alone.
        assertEquals(sign + session, signUrl(find));
        assertEquals(View.GONE, find.findViewById(R.id.view_video_3).getVisibility());
        AppHarness.waitUntil("rank", 5000, () -> texts(find.findViewById(R.id.gridView)).contains("用户7003"));

        SessionManager.getInstance().logout();
        assertEquals(sign, signUrl(find));
    }

    /**
     * Worked counts from seedRanks: the week shows only this user with 1, since the lost grab does
     * not count. The month adds 7002 with 2, and the total adds 7001 with 3 from a year ago. The
     * full list fills empty podium slots with --.
     */
    @Test
    public void rankingByWeekMonthAndTotal() throws Exception {
        seedRanks();
        ActFind find = AppHarness.launch(ActFind.class, new Intent());
        View grid = find.findViewById(R.id.gridView);
        AppHarness.waitUntil("week", 5000, () -> texts(grid).equals(Arrays.asList("用户7003", "1")));
        find.findViewById(R.id.tv_rank_month).performClick();
        AppHarness.waitUntil("month", 5000, () -> texts(grid).equals(Arrays.asList("用户7002", "2", "用户7003", "1")));
        AppHarness.runFor(100);
        find.findViewById(R.id.tv_rank_total).performClick();
        AppHarness.waitUntil("total", 5000, () -> texts(grid).equals(
                Arrays.asList("用户7001", "3", "用户7002", "2", "用户7003", "1")));

        find.findViewById(R.id.view_more_rank).performClick();
        Activity list = AppHarness.follow(started(ActRankList.class));
        AppHarness.waitUntil("week list", 5000, () -> podium(list).equals(Arrays.asList("用户7003", "--", "--")));
        list.findViewById(R.id.rb_month).performClick();
        AppHarness.waitUntil("month list", 5000, () -> podium(list).equals(Arrays.asList("用户7002", "用户7003", "--")));
        list.findViewById(R.id.rb_total).performClick();
        AppHarness.waitUntil("total list", 5000, () -> podium(list).equals(Arrays.asList("用户7001", "用户7002", "用户7003")));
    }

    /**
     * The other user has one won and one lost grab, and only one tile appears, holding the won
     * grab. Its share button is hidden because the video is not the viewer's own. After the play
     * length the replay view shows and sharing stays hidden.
     */
    @Test
    public void hotVideoPlaysInDialog() throws Exception {
        long other = server.createUser("13800008888", PWD);
        server.addGrab(other, "M1002", true, System.currentTimeMillis());
        server.addGrab(other, "M1001", false, System.currentTimeMillis());
        ActVideoList list = AppHarness.launch(ActVideoList.class, new Intent());
        GridView grid = grid(list);
        AppHarness.waitUntil("hot videos", 5000, () -> grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1);
        assertTrue(texts(grid).contains("兔子抱枕"));
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.bt_share).getVisibility());

        grid.getChildAt(0).findViewById(R.id.view_main).performClick();
        DialogVideoPlay play = shown(DialogVideoPlay.class);
        IjkVideoView video = play.findViewById(R.id.SurfaceView1);
        AppHarness.waitUntil("playing", 5000, video::isPlaying);
        assertTrue(video.getVideoPath().startsWith(server.baseUrl() + "/video/"));
        AppHarness.runFor(IjkVideoView.PLAY_LENGTH_MS + 100);
        assertEquals(View.VISIBLE, play.findViewById(R.id.view_repaly).getVisibility());
        assertEquals(View.GONE, play.findViewById(R.id.bt_share).getVisibility());
    }

    /**
     * With four per page and six won grabs, the first load shows four. One fling loads the other
     * two and the no-more-data text, and a further fling adds nothing.
     */
    @Test
    public void hotVideosPageToTheLastPage() throws Exception {
        AppConfig.pageSize = 4;
        long other = server.createUser("13800008888", PWD);
        for (int i = 0; i < 6; i++) server.addGrab(other, "M1001", true, System.currentTimeMillis());
        ActVideoList list = AppHarness.launch(ActVideoList.class, new Intent());
        GridView grid = grid(list);
        AppHarness.waitUntil("first page", 5000, () -> grid.getAdapter().getCount() == 4);
        assertFalse(AppHarness.texts(list).contains("没有更多数据了"));

        scrollToEnd(grid);
        AppHarness.waitUntil("last page", 5000, () -> grid.getAdapter().getCount() == 6);
        assertTrue(AppHarness.texts(list).contains("没有更多数据了"));
        scrollToEnd(grid);
        AppHarness.runFor(500);
        assertEquals(6, grid.getAdapter().getCount());
    }

    /**
     * Without a session Find prompts to log in. The more-videos click routes through login with
     * To_VideoActivity_My, then opens the user's own list, which holds only this user's lost grab
     * and not the other user's video.
     */
    @Test
    public void myVideosWithoutLoginGoThroughLogin() throws Exception {
        long other = server.createUser("13800008888", PWD);
        server.addGrab(other, "M1003", true, System.currentTimeMillis());
        server.addGrab(me, "M1001", false, System.currentTimeMillis());
        ActivityController<ActFind> c = Robolectric.buildActivity(ActFind.class, new Intent()).setup();
        ActFind find = c.get();
        assertTrue(AppHarness.texts(find).contains("登录后查看我的视频"));

        find.findViewById(R.id.view_more_video).performClick();
        // Pausing Find while the new screen opens makes the later resume a return to it; Find then
        // shows the user's video and reloads the sign page with the session.
        c.pause();
        Intent toLogin = started(ActLogin.class);
        assertEquals("To_VideoActivity_My", toLogin.getStringExtra("Action_From_To"));
        login((ActLogin) AppHarness.follow(toLogin));
        ActVideoList mine = (ActVideoList) AppHarness.follow(started(ActVideoList.class));
        GridView grid = grid(mine);
        AppHarness.waitUntil("my videos", 5000, () -> grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1);
        assertTrue(texts(mine.findViewById(R.id.tv_title)).contains("我的视频"));
        assertTrue(texts(grid).contains("小熊玩偶"));

        c.resume();
        AppHarness.waitUntil("find shows my video", 5000, () -> find.findViewById(R.id.view_video_1).isShown());
        assertFalse(AppHarness.texts(find).contains("登录后查看我的视频"));
        assertTrue(signUrl(find).endsWith(SessionManager.getInstance().getUserInfo().getSession().getSession()));
    }

    /**
     * Only the owner's video offers sharing, and only once playback has run its length. Sharing
     * closes the player and opens the share sheet. The Weibo choice brings the app back to Find
     * with a new intent, and about a second later a dialog reports that sharing failed.
     */
    @Test
    public void ownVideoSharedToWeiboReportsTheResult() throws Exception {
        server.addGrab(me, "M1001", true, System.currentTimeMillis());
        AppHarness.storeLogin(PHONE, PWD);
        ActivityController<ActFind> c = Robolectric.buildActivity(ActFind.class, new Intent()).setup();
        ActFind find = c.get();
        AppHarness.waitUntil("my video", 5000, () -> find.findViewById(R.id.view_video_1).isShown());
        find.findViewById(R.id.view_video_1).performClick();
        DialogVideoPlay play = shown(DialogVideoPlay.class);
        AppHarness.runFor(IjkVideoView.PLAY_LENGTH_MS + 100);
        assertEquals(View.VISIBLE, play.findViewById(R.id.bt_share).getVisibility());

        play.findViewById(R.id.bt_share).performClick();
        assertFalse(play.isShowing());
        shown(ShareDialog.class).findViewById(R.id.view_share_weibo).performClick();
        Intent back = started(ActFind.class);
        // Delivers the returning intent to the Find screen already running instead of building a
        // new one.
        c.newIntent(back);
        AppHarness.runFor(1100);
        assertTrue(AppHarness.dialogTexts().contains("分享失败"));
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** W won once now, M twice earlier this month (another week), T three times over a year ago. */
    private void seedRanks() {
        // The 7001 user gets three won grabs 400 days ago, 7002 two won grabs at noon on the
        // chosen day, and this user one won and one lost grab now.
        long t = server.createUser("13800007001", PWD), m = server.createUser("13800007002", PWD);
        Calendar now = Calendar.getInstance();
        Calendar day = (Calendar) now.clone();
        day.set(Calendar.HOUR_OF_DAY, 12);
        // Walks the month from the 1st and stops at the first day whose WEEK_OF_YEAR differs from
        // today's. For example, if today is the 20th and the 1st falls in an earlier week, the
        // chosen day is the 1st.
        for (int d = 1; d <= now.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            if (day.get(Calendar.WEEK_OF_YEAR) != now.get(Calendar.WEEK_OF_YEAR)) break;
        }
        // The long literal keeps the product from overflowing int: 400 × 86400000 = 34560000000
        // ms, beyond Integer.MAX_VALUE. That time lies outside the week and month windows, so it
        // counts only in the total.
        long yearAgo = System.currentTimeMillis() - 400L * 24 * 3600 * 1000;
        for (int i = 0; i < 3; i++) server.addGrab(t, "M1001", true, yearAgo);
        for (int i = 0; i < 2; i++) server.addGrab(m, "M1002", true, day.getTimeInMillis());
        server.addGrab(me, "M1001", true, now.getTimeInMillis());
        server.addGrab(me, "M1001", false, now.getTimeInMillis());
    }

    private void login(ActLogin login) {
        ((EditText) login.findViewById(R.id.et_user)).setText(PHONE);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(PWD);
        login.findViewById(R.id.bt_operate).performClick();
        // Waits on the uid rather than on a screen start, so the intent the login starts stays
        // queued for the caller.
        AppHarness.waitUntil("login", 5000, () -> SessionManager.getInstance().getUid() == me);
    }

    /** The next started activity of this type (others started before it are skipped). */
    private static Intent started(Class<?> type) {
        Intent[] found = new Intent[1];
        AppHarness.waitUntil("start of " + type.getSimpleName(), 5000, () -> {
            // Drains started intents until a match is found. Non-matching intents read before the
            // match are consumed and lost; intents after the match stay queued.
            for (Intent i = AppHarness.nextStarted(); i != null && found[0] == null; i = AppHarness.nextStarted()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T shown(Class<T> type) {
        // If several matching dialogs are showing, the last one in ShadowDialog's list is
        // returned.
        Object[] found = new Object[1];
        AppHarness.waitUntil(type.getSimpleName(), 5000, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) found[0] = d;
            return found[0] != null;
        });
        return (T) found[0];
    }

    private static String signUrl(ActFind find) {
        AppHarness.runFor(10);
        // Reads the shadow's record of the last loaded URL from the WebView that systemWebView
        // finds: v itself, else the first one depth-first, else null.
        return shadowOf(systemWebView(find.findViewById(R.id.tbsWebView))).getLastLoadedUrl();
    }

    private static android.webkit.WebView systemWebView(View v) {
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView w = systemWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    private static GridView grid(Activity list) {
        // The pull-to-refresh wrapper hosts the GridView that holds the adapter.
        return ((com.xy.pullrefresh.PullToRefreshGridView) list.findViewById(R.id.listitem)).getRefreshableView();
    }

    /** The user flings the grid to its end. */
    private static void scrollToEnd(GridView grid) {
        // Selects the last item and lets layout run so the grid reports being at its end.
        grid.setSelection(grid.getAdapter().getCount() - 1);
        AppHarness.runFor(50);
        // Fetches the grid's private scroll listener by reflection and reports a fling to it
        // directly, in place of a real gesture.
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(grid, "mOnScrollListener");
        l.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
    }

    private static List<String> podium(Activity list) {
        List<String> out = new ArrayList<>();
        for (int id : new int[]{R.id.tv_nick_1, R.id.tv_nick_2, R.id.tv_nick_3}) {
            out.add(((TextView) list.findViewById(id)).getText().toString());
        }
        return out;
    }

    /** Visible texts under the view, in layout order. */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A hidden view drops its whole subtree; blank texts are skipped and the rest trimmed, in
        // depth-first order.
        if (v == null || v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            out.add(((TextView) v).getText().toString().trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
