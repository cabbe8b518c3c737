/*
 * Drives the user-centre screens end to end under Robolectric against a local GameServer, checking
 * both what the app shows and what the server stored. Each test logs in through the login screen,
 * waits for the intent the app starts next, creates that activity through AppHarness, acts on its
 * views and reads the server's JSON back over HTTP. The fields server and uid, the SessionManager
 * singleton, AppHarness's record of started intents and ShadowDialog are shared state, so reset()
 * must restore them before every test. The static helpers rely on AppHarness running the main
 * looper and are reused by UserCentreRulesTest.
 */
package com.pelrimex.hizhua.user;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrimex.app.SessionManager;
import com.pelrimex.hizhua.AppHarness;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.account.ActLogin;
import com.pelrimex.info.UserInfo;
import com.xy.lib.app.ResourceUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import stubserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user centre and the screens it opens, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCentreJobsTest {
    /**
     * The account created before every test and typed into the login screen; UserCentreRulesTest
     * imports both values.
     */
    static final String PHONE = "13800000001", PWD = "abc123";
    GameServer server;
    /**
     * Id returned by createUser; the screens show it as "ID:<uid>", and uploaded portraits are
     * stored under a name that starts with it.
     */
    long uid;

    /**
     * Runs once per class, before any per-test reset() needs the server.
     */
    @BeforeClass
    public static void servers() throws Exception {
        AppHarness.startServers();
    }

    @Before
    public void reset() {
        server = GameServer.ensureStarted();
        // Resetting before createUser means each test starts from the server's reset state plus
        // exactly one user, so point and code counts start from there.
        server.reset();
        // Without clearing, a session from an earlier test would still count as logged in.
        SessionManager.getInstance().clearUserInfo();
        uid = server.createUser(PHONE, PWD);
        // Drains intents left over from earlier tests, because started() consumes them in order
        // and would otherwise match a stale one.
        while (AppHarness.nextStarted() != null) {
        }
        // Makes getLatestDialog() see only dialogs from this test, so dialogText() cannot match an
        // old message.
        ShadowDialog.reset();
    }

    // ---- helpers shared with UserCentreRulesTest ------------------------------------------------

    /** Logs in on the login screen the user tab opens and follows it to the user centre. */
    static Activity openUserCentre() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActLogin.class);
        // This extra marks the login as coming from the main screen toward the user screen; after
        // a successful login the method waits for ActUser to be started.
        i.putExtra("Action_From_To", "Action_MainAc_To_UserAc");
        Activity login = AppHarness.launch(ActLogin.class, i);
        ((EditText) login.findViewById(R.id.et_user)).setText(PHONE);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(PWD);
        // The login reply is asynchronous; open() below polls up to 10 s for the intent that
        // follows it.
        click(login, R.id.bt_operate);
        return open("com.pelrimex.hizhua.index.ActUser");
    }

    /** Waits for the app to start the named screen and starts it. */
    static Activity open(String className) throws Exception {
        // Fails through waitUntil if no intent for className is started within 10 s; otherwise
        // AppHarness creates the activity for that intent.
        return AppHarness.follow(started(className));
    }

    /**
     * Every recorded intent it reads is consumed, matching or not, so non-matching intents started
     * before the wanted one are lost to later calls.
     */
    static Intent started(String className) {
        // A one-element array because the lambda cannot assign a local variable.
        final Intent[] found = new Intent[1];
        AppHarness.waitUntil(className, 10000, () -> {
            for (Intent i = AppHarness.nextStarted(); i != null; i = AppHarness.nextStarted()) {
                // An intent without a component is matched by its action, which is how the camera
                // request (MediaStore.ACTION_IMAGE_CAPTURE) is found.
                if (className.equals(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // Without this wait the debounce drops a click that follows the previous one too closely;
        // performClick() returns false when no click listener ran, which fails the assert.
        AppHarness.runFor(600); // butterknife's debounce
        assertTrue(v.performClick());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void waitText(Activity a, int id, String want) {
        // Needs an exact match of the whole text, rechecked until it holds or 10 s pass.
        AppHarness.waitUntil(want, 10000, () -> text(a, id).equals(want));
    }

    /** The texts of the dialog shown last, or "" when none is showing. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so waitDialog keeps waiting for a new one.
        if (d == null || !d.isShowing()) {
            return "";
        }
        List<String> out = new java.util.ArrayList<>();
        collect(d.getWindow().getDecorView(), out);
        // Visible non-empty texts in view-tree order joined by "|"; a title "A" and a button "B"
        // give "A|B".
        return String.join("|", out);
    }

    private static void collect(View v, List<String> out) {
        // Returning here skips the whole subtree, so texts inside a hidden or gone layout never
        // appear.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static void waitDialog(String part) {
        // Uses contains, so part can be one text or a piece of one, such as a numeric error code.
        AppHarness.waitUntil("dialog " + part, 10000, () -> dialogText().contains(part));
    }

    /** Types into the shown ModifyDialog and confirms. */
    static void modify(Activity info, int row, String value) {
        // Clicking the row opens the edit dialog; it is taken to be the latest dialog when the
        // next line runs.
        click(info, row);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_text)).setText(value);
        // Called straight on the dialog's button, without click()'s debounce wait.
        d.findViewById(R.id.bt_operate).performClick();
    }

    static Activity openUserInfo() throws Exception {
        Activity user = openUserCentre();
        click(user, R.id.rl_set);
        Activity set = open("com.pelrimex.hizhua.set.ActSet");
        click(set, R.id.rl_modify);
        Activity info = open("com.pelrimex.hizhua.user.ActUserInfo");
        // "用户0001" is the nick the app shows for the freshly created user; waiting for it means
        // the profile reply has been applied.
        waitText(info, R.id.tv_nick, "用户0001");
        settle(1000); // the address reply closes any dialog
        return info;
    }

    /** Runs the main looper for this long in real time, for replies that change nothing visible. */
    static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        // The timeout is one second longer than the wait so the predicate, not the timeout, ends
        // it.
        AppHarness.waitUntil("settle", ms + 1000, () -> System.currentTimeMillis() > end);
    }

    static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            // Returns the content type, a space, then the body, so callers check the type with
            // startsWith and JSON fields with contains; getInputStream throws for an error status,
            // failing the test.
            return c.getContentType() + " " + new String(in.readAllBytes(), "UTF-8");
        }
    }

    static String session() {
        // Only valid after a login; with no user in the session the chain has nothing to call
        // getSession on.
        return SessionManager.getInstance().getUserInfo().getSession().getSession();
    }

    // ---- jobs -----------------------------------------------------------------------------------

    /** The user centre shows the profile reply and its rows open their screens. */
    @Test
    public void userCentreShowsProfileAndOpensItsScreens() throws Exception {
        // Given before login, so the first profile reply already carries 30 points.
        server.givePoints(uid, 30);
        Activity user = openUserCentre();
        waitText(user, R.id.tv_cp, "30CP");
        assertEquals("用户0001", text(user, R.id.tv_name));
        assertEquals("ID:" + uid, text(user, R.id.tv_id));
        // rows[i] must open screens[i]; the activities are not created, so the user centre stays
        // the one being clicked.
        int[] rows = {R.id.rl_cp_list, R.id.rl_prizes_list, R.id.rl_recommend, R.id.rl_share, R.id.rl_set};
        String[] screens = {"user.ActCp", "user.ActPrizeList", "user.ActCouponCode", "set.ActShare", "set.ActSet"};
        for (int i = 0; i < rows.length; i++) {
            click(user, rows[i]);
            assertNotNull(started("com.pelrimex.hizhua." + screens[i]));
        }
    }

    /** Nick, gender, phone and e-mail are edited in the dialog and saved on the server. */
    @Test
    public void profileFieldsAreSaved() throws Exception {
        Activity info = openUserInfo();
        modify(info, R.id.rl_nick, "小 明");
        // The value typed was "小 明"; the server and the screen are expected to hold it without the
        // space.
        waitText(info, R.id.tv_nick, "小明");
        click(info, R.id.rl_sex);
        // In the gender dialog view_2 picks female, shown as "女" and stored as gender 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_2).performClick();
        waitText(info, R.id.tv_sex, "女");
        modify(info, R.id.rl_phone, "13900000002");
        waitText(info, R.id.tv_phone, "13900000002");
        modify(info, R.id.rl_email, "xm@example.cn");
        waitText(info, R.id.tv_email, "xm@example.cn");
        // Reads the profile straight from the server with the app's own session, independent of
        // what the screen shows.
        String reply = get(server.baseUrl() + "/v1/user?session=" + session());
        assertTrue(reply, reply.contains("\"nick\":\"小明\"") && reply.contains("\"gender\":2")
                && reply.contains("\"phone\":\"13900000002\"") && reply.contains("\"email\":\"xm@example.cn\""));
        assertEquals("小明", SessionManager.getInstance().getUserInfo().getNick());
        modify(info, R.id.rl_nick, "100%开心");
        waitText(info, R.id.tv_nick, "100%开心");
        // A fresh ActUser, launched directly, must load the name from the profile reply rather
        // than reuse the info screen's text.
        Activity user = AppHarness.launch(com.pelrimex.hizhua.index.ActUser.class, new Intent());
        // Waiting for the id first makes sure the profile reply has arrived before the name is
        // compared.
        waitText(user, R.id.tv_id, "ID:" + uid);
        assertEquals("a nick with % is shown as saved", "100%开心", text(user, R.id.tv_name));
    }

    /** A camera photo is cropped, uploaded and saved as the new portrait. */
    @Test
    public void headPortraitIsCroppedUploadedAndSaved() throws Exception {
        // Granted up front so the portrait screen reaches the camera request without asking for
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity info = openUserInfo();
        click(info, R.id.rl_headimg);
        Activity head = open("com.pelrimex.hizhua.user.ActHeadPortrait");
        click(head, R.id.bt_camera);
        Intent camera = started(MediaStore.ACTION_IMAGE_CAPTURE);
        // the camera writes its photo where it was asked to
        String photo = SessionManager.getInstance().getDeviceId() + ResourceUtil.getString4(R.string.s_path_head_tmp_name);
        Bitmap b = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A null data intent, as from a camera that wrote to the path it was given.
        shadowOf(head).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = started("com.pelrimex.hizhua.ActClipImage");
        // The crop screen must be handed the same file through its "path" extra.
        assertEquals(photo, crop.getStringExtra("path"));
        Activity clip = AppHarness.follow(crop);
        // Gives the crop screen's main-looper work 100 ms before the confirm click.
        AppHarness.runFor(100);
        click(clip, R.id.bt_operate);
        // Confirming finishes the crop screen; its result is passed back to the portrait screen by
        // hand on the next line.
        assertTrue(clip.isFinishing());
        shadowOf(head).receiveResult(crop, Activity.RESULT_OK, shadowOf(clip).getResultIntent());
        click(head, R.id.bt_operate);
        AppHarness.waitUntil("portrait saved", 10000, head::isFinishing);
        String url = SessionManager.getInstance().getUserInfo().getImgUrl();
        // The saved URL must point under /files/head/ with a name starting "<uid>_" on the test
        // server.
        assertTrue(url, url.startsWith(server.baseUrl() + "/files/head/" + uid + "_"));
        // The file is served as JPEG although the photo written was PNG.
        assertTrue(get(url).startsWith("image/jpeg"));
        assertTrue(get(server.baseUrl() + "/v1/user?session=" + session()).contains("\"imgUrl\":\"" + url + "\""));
    }

    /** The region is chosen on the wheel and the whole address saved. */
    @Test
    public void mailingAddressIsChosenAndSaved() throws Exception {
        Activity info = openUserInfo();
        click(info, R.id.rl_address);
        Activity addr = open("com.pelrimex.hizhua.user.ActAddressModify");
        // The placeholder means the address reply has been shown and no region is saved yet.
        AppHarness.waitUntil("address loaded", 10000, () -> text(addr, R.id.tv_address).equals("点击选择地址"));
        ((EditText) addr.findViewById(R.id.et_name)).setText("张三");
        ((EditText) addr.findViewById(R.id.et_phone)).setText("13900000003");
        ((EditText) addr.findViewById(R.id.et_detail)).setText("天河路1号");
        click(addr, R.id.tv_address);
        // The region picker is a PopupWindow, not a Dialog, so it is found through the application
        // shadow.
        View wheel = latestPopup();
        ((com.pelrimex.view.wheelview.MyWheelView) wheel.findViewById(R.id.province_wheel)).setCurrentItem(2);
        ((com.pelrimex.view.wheelview.MyWheelView) wheel.findViewById(R.id.city_wheel)).setCurrentItem(1);
        // Lets the wheels apply the new items before the selection is read on confirm.
        AppHarness.runFor(600);
        wheel.findViewById(R.id.confirm_button).performClick();
        // Province item 2 and city item 1 together must give this text, district included.
        assertEquals("广东 深圳市 福田区", text(addr, R.id.tv_address));
        click(addr, R.id.bt_operate);
        AppHarness.waitUntil("saved", 10000, addr::isFinishing);
        String reply = get(server.baseUrl() + "/v1/user/address?session=" + session());
        assertTrue(reply, reply.contains("\"contactName\":\"张三\"") && reply.contains("\"province\":\"广东\"")
                && reply.contains("\"city\":\"深圳市\"") && reply.contains("\"district\":\"福田区\"")
                && reply.contains("\"detailAddress\":\"天河路1号\""));
    }

    static View latestPopup() {
        // Asserts a popup exists, so the test fails here rather than with a NullPointerException.
        android.widget.PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(p);
        return p.getContentView();
    }

    /** The CP history lists the records, newest first, and loads the next page at the end. */
    @Test
    public void cpHistoryPages() throws Exception {
        // pageSize + 5 grants with points 1..n: the first page must hold pageSize = n - 5 records
        // and the second the last 5.
        int n = com.pelrimex.app.AppConfig.pageSize + 5;
        for (int i = 1; i <= n; i++) {
            server.givePoints(uid, i);
        }
        Activity user = openUserCentre();
        click(user, R.id.rl_cp_list);
        Activity cp = open("com.pelrimex.hizhua.user.ActCp");
        ListView list = ((com.xy.pullrefresh.PullToRefreshListView) cp.findViewById(R.id.listitem)).getRefreshableView();
        AppHarness.waitUntil("first page", 10000, () -> list.getAdapter().getCount() == n - 5);
        com.pelrimex.info.CpInfo first = (com.pelrimex.info.CpInfo) list.getAdapter().getItem(0);
        // Newest first: the last grant, of n points, is item 0.
        assertEquals(n, first.getPoint());
        assertEquals("系统赠送", first.getDescription());
        // scrolled to the end, the list asks for the rest
        list.setSelection(list.getAdapter().getCount() - 1);
        AppHarness.runFor(100);
        list.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 300, 0));
        list.onTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 10, 100, 0));
        list.onTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, 10, 100, 0));
        // The second page must add the remaining 5 records, bringing the count to n.
        AppHarness.waitUntil("second page", 10000, () -> list.getAdapter().getCount() == n);
    }

    /** Another user's recommendation code is redeemed for CP. */
    @Test
    public void recommendationCodeIsRedeemed() throws Exception {
        long friend = server.createUser("13800000009", PWD);
        String code = server.recmdCodeOf(friend);
        Activity user = openUserCentre();
        click(user, R.id.rl_recommend);
        Activity coupon = open("com.pelrimex.hizhua.user.ActCouponCode");
        ((EditText) coupon.findViewById(R.id.et_code)).setText(code.toLowerCase());
        click(coupon, R.id.bt_operate);
        waitDialog(ResourceUtil.getString(R.string.tip_get_success));
        // Both the redeemer and the code's owner are credited 20.
        assertEquals(20, server.points(uid));
        assertEquals(20, server.points(friend));
    }

    /** The share screen shows the invite code; WeChat has no app here, Weibo answers a failure. */
    @Test
    public void shareShowsInviteCode() throws Exception {
        Activity user = openUserCentre();
        click(user, R.id.rl_share);
        Intent si = started("com.pelrimex.hizhua.set.ActShare");
        org.robolectric.android.controller.ActivityController<com.pelrimex.hizhua.set.ActShare> c =
                org.robolectric.Robolectric.buildActivity(com.pelrimex.hizhua.set.ActShare.class, si).setup();
        Activity share = c.get();
        UserInfo me = SessionManager.getInstance().getUserInfo();
        // The screen shows the session's recommendation code in upper case.
        assertEquals(me.getRecmdCode().toUpperCase(), text(share, R.id.tv_my_code));
        assertEquals(ResourceUtil.getString4(R.string.share_reward_tip), text(share, R.id.tv_share_tip));
        // the real WeChat SDK finds no app here and opens nothing
        click(share, R.id.view_share_wx);
        AppHarness.runFor(1500);
        // Nothing was started in 1.5 s after the WeChat click.
        assertEquals(null, AppHarness.nextStarted());
        click(share, R.id.view_share_weibo);
        Intent back = started("com.pelrimex.hizhua.set.ActShare");
        // The Weibo attempt comes back as an intent to ActShare; newIntent delivers it to the
        // running instance, which must then show the share-failure dialog.
        c.newIntent(back);
        AppHarness.runFor(1500);
        waitDialog(ResourceUtil.getString(R.string.error_share_fail));
    }
}
