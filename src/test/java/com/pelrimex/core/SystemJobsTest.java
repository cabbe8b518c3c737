/*
 * Robolectric tests that drive the app's background jobs against local servers: the stub game
 * server and a Moquette broker, which AppHarness starts once per class. Before each test the
 * ButterKnife click guard, the game server and the stored user are reset, and a second MQTT client
 * is connected to the same broker; it publishes machine and barrage messages into the app and is
 * closed after the test. Tests wait by idling the main looper through AppHarness.waitUntil and
 * read the app's own client from HzApplication.mqttClient through connected and clientId.
 * openMachine walks from home to the first hot machine and records its mid, from which the
 * $machine topics are built.
 */
package com.pelrimex.core;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.analytics.agent.page.PageTracker;
import com.b.a.a.a_2;
import com.pelrimex.app.AppConfig;
import com.pelrimex.app.ErrorMessages;
import com.pelrimex.app.HzApplication;
import com.pelrimex.app.SessionManager;
import com.pelrimex.hizhua.AppHarness;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.account.ActLogin;
import com.pelrimex.hizhua.game.ActMachineOperate;
import com.pelrimex.hizhua.game.ActMachineWatch;
import com.pelrimex.hizhua.index.ActIndex;
import com.pelrimex.hizhua.set.ActAboutUs;
import com.pelrimex.hizhua.set.ActSet;
import com.pelrimex.hizhua.set.ActShare;
import com.pelrimex.hizhua.wxapi.WXEntryActivity;
import com.pelrimex.info.MachineInfo;
import com.pelrimex.info.UserInfo;
import com.pelrimex.receiver.AppRegister;
import com.pelrimex.receiver.MqttRegisterReceiver;
import com.pelrimex.service.DownLoadService;
import com.pelrimex.service.UpdateApkService;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Background jobs: MQTT routing, grab toast, WeChat callback, receivers, services, reports, analytics. */
@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest {
    /**
     * Its id, "test_" plus nanoTime, differs from the app's anonymous_ or uid ids, so the broker
     * keeps both connections open side by side.
     */
    private MqttClient other;
    /**
     * Null until openMachine has run; tests call openMachine before building any $machine topic.
     */
    private String mid;

    @BeforeClass
    public static void servers() throws Exception {
        // startServers only creates the broker when none exists, so later classes in the same JVM
        // reuse the running one.
        AppHarness.startServers();
    }

    @Before
    public void clean() throws Exception {
        AppHarness.enableButterKnifeClicks();
        GameServer.ensureStarted().reset();
        // Clears any user left stored by an earlier test; storeLogin saves one again where a test
        // needs it.
        SessionManager.getInstance().clearUserInfo();
        SessionManager.getInstance().setPlayMusic(false);
        // connect blocks until the broker accepts, so the client can publish as soon as setUp
        // returns.
        other = new MqttClient(AppConfig.mqttUri, "test_" + System.nanoTime(), new MemoryPersistence());
        other.connect();
    }

    @After
    public void close() throws Exception {
        // Paho's disconnect throws on a client that is not connected; close releases the client
        // either way.
        if (other.isConnected()) {
            other.disconnect();
        }
        other.close();
    }

    @Test
    public void mqttConnectsAtStartFollowsLoginAndRoutesMachineMessages() throws Exception {
        AppHarness.waitUntil("anonymous connection", 30000, () -> connected() && clientId().startsWith("anonymous_"));
        UserInfo user = AppHarness.storeLogin("13800001011", "secret11");
        SessionManager.getInstance().login(user);
        // The logged-in id is the uid as a string, e.g. uid 42 gives client id "42".
        AppHarness.waitUntil("connection as the user", 30000, () -> connected() && clientId().equals("" + user.getUid()));

        // a logout inside the login's reconnect gap still gets back to an anonymous connection once the gap passes
        SessionManager.getInstance().logout();
        AppHarness.waitUntil("anonymous connection after the logout", 30000, () -> {
            // waitUntil idles without moving the clock; runFor advances looper time so the app's
            // delayed reconnect, due once the gap has passed, can run.
            AppHarness.runFor(200);
            return connected() && clientId().startsWith("anonymous_");
        });

        ActMachineWatch watch = openMachine();
        // A watchCount of 7 must show as "7人围观" and the controlling user's nick in
        // tv_control_user.
        publishUntil("$machine/" + mid + "/users", "{\"watchCount\":7,\"controlUser\":{\"nick\":\"阿猫\"}}", "watchers row",
                () -> "7人围观".equals(text(watch, R.id.tv_watch_count)) && "阿猫".equals(text(watch, R.id.tv_control_user)));
    }

    @Test
    public void reconnectResubscribesTheMachineTopics() throws Exception {
        ActMachineWatch watch = openMachine();
        AppHarness.waitUntil("connection", 30000, SystemJobsTest::connected);
        publishUntil("$machine/" + mid + "/users", "{\"watchCount\":3}", "first watchers",
                () -> "3人围观".equals(text(watch, R.id.tv_watch_count)));

        // another client with the app's id takes its session over: the broker drops the app's connection
        int reported = a_2.getCalls().size();
        // An MQTT broker drops the older connection when a new one uses the same client id, which
        // forces the app's connection loss.
        MqttClient thief = new MqttClient(AppConfig.mqttUri, clientId(), new MemoryPersistence());
        thief.connect();
        AppHarness.waitUntil("connection lost", 10000, () -> !connected());
        // Frees the id again so the app's reconnect is not itself taken over.
        thief.disconnect();
        thief.close();
        AppHarness.waitUntil("automatic reconnect", 30000, SystemJobsTest::connected);
        List<String> calls = a_2.getCalls();
        assertTrue("the lost connection goes to ErrorReporter",
                calls.subList(reported, calls.size()).stream().anyMatch(c -> c.startsWith("a(UID:0 TAG:MqttUtils")));
        // A count of 9 differs from the 3 shown before, so it only appears if the app subscribed
        // to the machine topic again after reconnecting.
        publishUntil("$machine/" + mid + "/users", "{\"watchCount\":9}", "watchers after the reconnect",
                () -> "9人围观".equals(text(watch, R.id.tv_watch_count)));
    }

    @Test
    public void grabSuccessShowsOnAnyScreen() throws Exception {
        // An unrelated screen, to show the toast does not depend on the machine screens.
        ActAboutUs about = AppHarness.launch(ActAboutUs.class, new Intent());
        AppHarness.waitUntil("connection", 30000, SystemJobsTest::connected);
        // The toast uses a custom view whose tv_content carries the payload's say field.
        publishUntil("$machine/grab/success/barrage", "{\"uid\":5,\"nick\":\"小明\",\"say\":\"小明抓中了小熊玩偶\"}", "grab toast",
                () -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null
                        && "小明抓中了小熊玩偶".equals(((TextView) ShadowToast.getLatestToast().getView()
                        .findViewById(R.id.tv_content)).getText().toString()));
        // The toast appears over the screen without taking it out of the shown state.
        assertTrue(about.isShowIng);
    }

    @Test
    public void aRoundReportsItsNetwork() throws Exception {
        GameServer server = GameServer.ensureStarted();
        UserInfo user = AppHarness.storeLogin("13800001012", "secret12");
        server.givePoints(user.getUid(), 100);
        ActMachineWatch watch = openMachine();
        // tv_delay shows a ping result such as "35ms" once the video host has answered.
        AppHarness.waitUntil("the delay of the video host", 20000, () -> text(watch, R.id.tv_delay).matches("\\d+ms"));
        AppHarness.waitUntil("video", 20000, () -> watch.findViewById(R.id.view_operate).isEnabled());
        watch.findViewById(R.id.view_operate).performClick();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand the started intent out, since a lambda cannot
        // assign a local.
        AppHarness.waitUntil("control of the machine", 20000, () -> (next[0] = AppHarness.nextStarted()) != null);
        assertEquals(ActMachineOperate.class.getName(), next[0].getComponent().getClassName());
        ActMachineOperate play = (ActMachineOperate) AppHarness.follow(next[0]);
        String grabNow = play.getString(R.string.tip_machine_user_grab);
        AppHarness.waitUntil("the round", 20000, () -> {
            AppHarness.runFor(100);
            return AppHarness.texts(play).contains(grabNow);
        });
        // the video host is pinged every 5 s: the grab waits for a ping taken in the round
        TextView delay = play.findViewById(R.id.tv_delay);
        // Clearing the text means the next "<n>ms" match comes from a ping taken after the round
        // began.
        delay.setText("");
        AppHarness.waitUntil("a ping in the round", 15000, () -> delay.getText().toString().matches("\\d+ms"));
        // Clicks the grab button repeatedly, with 200 ms of looper time between tries, until the
        // server has stored a network report.
        AppHarness.waitUntil("the grab", 20000, () -> {
            AppHarness.runFor(200);
            play.findViewById(R.id.iv_grab_click).performClick();
            return !server.networkReports().isEmpty();
        });
        com.alibaba.fastjson.JSONObject report = com.alibaba.fastjson.JSON.parseObject(server.networkReports().get(0));
        assertEquals("" + user.getUid(), report.getString("uid"));
        assertEquals("127.0.0.1", report.getString("pingServer"));
        // Minimum above zero and maximum at least the minimum, e.g. 3 and 7 passes, 0 and 5 fails.
        assertTrue(report.toJSONString(), report.getIntValue("pingMin") > 0 && report.getIntValue("pingMax") >= report.getIntValue("pingMin"));
    }

    @Test
    public void weChatAnswersBecomeBusPostsAndTheEntryFinishes() throws Exception {
        AppHarness.storeLogin("13800001013", "secret13");
        ActShare share = AppHarness.launch(ActShare.class, new Intent());
        share.findViewById(R.id.view_share_wx).performClick();
        AppHarness.runFor(100);
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        // wxAnswer adds the SDK token, command type and checksum the WeChat SDK checks before it
        // hands the answer to the entry activity.
        WXEntryActivity entry = AppHarness.launch(WXEntryActivity.class, AppHarness.wxAnswer(WXEntryActivity.class, shared));
        assertTrue(entry.isFinishing());
        // The entry finishes at once; the answer reaches the share screen later as a bus post, so
        // looper time is run before the toast is read.
        AppHarness.runFor(1500);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a_2.getCalls().contains("b(share_to_wx_success)"));

        ActLogin login = AppHarness.launch(ActLogin.class, new Intent());
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        entry = AppHarness.launch(WXEntryActivity.class, AppHarness.wxAnswer(WXEntryActivity.class, denied));
        assertTrue(entry.isFinishing());
        AppHarness.runFor(100);
        // A denied login is shown as the text for error 10004 in a dialog, and the login screen
        // stays shown.
        assertTrue(AppHarness.dialogTexts().contains(ErrorMessages.getErrorMessage(10004)));
        assertTrue(login.isShowIng);
    }

    @Test
    public void receiversAreRegisteredForTheirBroadcasts() {
        Application app = RuntimeEnvironment.getApplication();
        // The WeChat refresh action must resolve to exactly one receiver in the manifest,
        // AppRegister.
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        assertEquals(AppRegister.class.getName(), receiverOf(refresh));
        app.sendBroadcast(refresh);
        Intent mqtt = new Intent("mqtt").setClass(app, MqttRegisterReceiver.class);
        assertEquals(MqttRegisterReceiver.class.getName(), receiverOf(mqtt));
        app.sendBroadcast(mqtt);
        // The broadcasts are only delivered; the test passes as long as the receivers run without
        // throwing.
        AppHarness.runFor(100);
    }

    private static String receiverOf(Intent intent) {
        List<android.content.pm.ResolveInfo> r = RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(intent, 0);
        // Null unless exactly one receiver matches, so zero or several matches fail the equality
        // check.
        return r.size() == 1 ? r.get(0).activityInfo.name : null;
    }

    @Test
    public void servicesDownloadTheApkTheyAreGiven() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = GameServer.ensureStarted().baseUrl() + "/apk/hizhua3.2.0.apk";
        // A relative path, so the file is resolved against the JVM's working directory; deleting
        // it first keeps a file from an earlier run from passing the zip check.
        File apk = new File(SessionManager.getInstance().getDeviceId() + "hizhua3.2.0.apk");
        apk.delete();
        Intent start = new Intent(app, UpdateApkService.class).putExtra("version", "3.2.0").putExtra("url", url);
        UpdateApkService update = Robolectric.buildService(UpdateApkService.class, start).create().get();
        // buildService(...).create() does not call onStartCommand, so it is called here directly
        // to check the return value.
        assertEquals("a restart gets the intent again", Service.START_REDELIVER_INTENT, update.onStartCommand(start, 0, 1));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        AppHarness.waitUntil("the download", 20000, () -> shadowOf(update).isStoppedBySelf());
        // ZipFile fails to open a truncated or non-zip file, so opening it proves a whole archive
        // was written.
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(apk)) {
            assertTrue(zip.size() > 0);
        }
        // The progress notification counted above is removed once the download ends.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        // After the download the service starts an install screen for the file, typed as an
        // Android package.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());

        // DownLoadService leaves the download to DownloadManager once storage may be written
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start = new Intent(app, DownLoadService.class).putExtra("version", "3.2.0").putExtra("url", url);
        assertEquals(Service.START_REDELIVER_INTENT, Robolectric.buildService(DownLoadService.class, start).create().get().onStartCommand(start, 0, 1));
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    @Test
    public void analyticsGetPagesEventsAndAccounts() throws Exception {
        // This call is already recorded when the test begins, since the application's onCreate ran
        // before it.
        assertTrue(com.b.a.b_2.getCalls().contains("a(E_UM_GAME)"));
        UserInfo user = AppHarness.storeLogin("13800001014", "secret14");
        SessionManager.getInstance().login(user);
        assertTrue(a_2.getCalls().contains("a(" + user.getUid() + ")"));
        ActivityController<ActSet> c = Robolectric.buildActivity(ActSet.class).setup();
        c.get().findViewById(R.id.rl_about).performClick();
        AppHarness.runFor(100);
        assertTrue(a_2.getCalls().contains("b(on_click_set_about)"));
        c.pause();
        List<String> pages = PageTracker.getEvents();
        // Only the last two page events are compared, since earlier screens in the JVM also left
        // events.
        assertEquals(java.util.Arrays.asList("resume:ActSet", "pause:ActSet"), pages.subList(pages.size() - 2, pages.size()));
    }

    private static boolean connected() {
        try {
            // resetMqtt nulls the field at each application start; a null client or an
            // IllegalArgumentException both count as not connected, so waitUntil keeps polling.
            return HzApplication.mqttClient != null && HzApplication.mqttClient.isConnected();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static String clientId() {
        // Callers check connected() first with &&, so the client is never null here.
        return HzApplication.mqttClient.getClientId();
    }

    /** Publishes from another client every 300 ms until the app shows the result (subscriptions take a moment). */
    private void publishUntil(String topic, String payload, String what, BooleanSupplier shown) {
        // The array lets the lambda update the time; starting at 0 makes the first poll publish at
        // once.
        long[] last = {0};
        AppHarness.waitUntil(what, 20000, () -> {
            if (System.currentTimeMillis() - last[0] > 300) {
                last[0] = System.currentTimeMillis();
                try {
                    // QoS 0 and not retained: a message sent before the app has subscribed is
                    // lost, which is why it is sent again every 300 ms.
                    other.publish(topic, payload.getBytes("UTF-8"), 0, false);
                } catch (Exception e) {
                    // BooleanSupplier cannot throw checked exceptions, so a publish failure fails
                    // the wait as an assertion.
                    throw new AssertionError(e);
                }
            }
            return shown.getAsBoolean();
        });
    }

    /** Home, then the first hot machine, as the user taps it. */
    private ActMachineWatch openMachine() throws Exception {
        ActIndex home = AppHarness.launch(ActIndex.class, new Intent());
        GridView grid = home.findViewById(R.id.gridView);
        AppHarness.waitUntil("hot machines", 20000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // Drains screens started before the tap, so the intent read after the click is the one the
        // tap started.
        while (AppHarness.nextStarted() != null) {
            // screens home started by itself
        }
        mid = ((MachineInfo) grid.getAdapter().getItem(0)).getMid();
        // A null view is enough for the grid's item listener, which gets position 0.
        grid.performItemClick(null, 0, 0);
        Intent i = AppHarness.nextStarted();
        assertEquals(ActMachineWatch.class.getName(), i.getComponent().getClassName());
        return (ActMachineWatch) AppHarness.follow(i);
    }

    private static String text(Activity a, int id) {
        // The id must name a TextView; any other view throws a ClassCastException here.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
