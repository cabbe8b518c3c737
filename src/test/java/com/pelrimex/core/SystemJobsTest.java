package com.pelrimex.core;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.pelrimex.app.AppConfig;
import com.pelrimex.app.HzApplication;
import com.pelrimex.app.SessionManager;
import com.pelrimex.hizhua.AppHarness;
import com.pelrimex.hizhua.R;
import com.pelrimex.hizhua.game.ActMachineOperate;
import com.pelrimex.hizhua.game.ActMachineWatch;
import com.pelrimex.hizhua.index.ActIndex;
import com.pelrimex.hizhua.set.ActAboutUs;
import com.pelrimex.info.MachineInfo;
import com.pelrimex.info.UserInfo;
import com.b.a.a.a_2;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Background jobs K1-K7: MQTT routing, grab toast, WeChat callback, receivers, services, reports, analytics. */
@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest {
    private MqttClient other;
    private String mid;

    @BeforeClass
    public static void servers() throws Exception {
        AppHarness.startServers();
    }

    @Before
    public void clean() throws Exception {
        GameServer.ensureStarted().reset();
        SessionManager.getInstance().clearUserInfo();
        SessionManager.getInstance().setPlayMusic(false);
        other = new MqttClient(AppConfig.mqttUri, "test_" + System.nanoTime(), new MemoryPersistence());
        other.connect();
    }

    @After
    public void close() throws Exception {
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
        AppHarness.waitUntil("connection as the user", 30000, () -> connected() && clientId().equals("" + user.getUid()));

        ActMachineWatch watch = openMachine();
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
        MqttClient thief = new MqttClient(AppConfig.mqttUri, clientId(), new MemoryPersistence());
        thief.connect();
        AppHarness.waitUntil("connection lost", 10000, () -> !connected());
        thief.disconnect();
        thief.close();
        AppHarness.waitUntil("automatic reconnect", 30000, SystemJobsTest::connected);
        assertTrue(a_2.getCalls().stream().anyMatch(c -> c.contains("TAG:MqttUtils")));
        publishUntil("$machine/" + mid + "/users", "{\"watchCount\":9}", "watchers after the reconnect",
                () -> "9人围观".equals(text(watch, R.id.tv_watch_count)));
    }

    @Test
    public void grabSuccessShowsOnAnyScreen() throws Exception {
        ActAboutUs about = AppHarness.launch(ActAboutUs.class, new Intent());
        AppHarness.waitUntil("connection", 30000, SystemJobsTest::connected);
        publishUntil("$machine/grab/success/barrage", "{\"uid\":5,\"nick\":\"小明\",\"say\":\"小明抓中了小熊玩偶\"}", "grab toast",
                () -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null
                        && "小明抓中了小熊玩偶".equals(((TextView) ShadowToast.getLatestToast().getView()
                        .findViewById(R.id.tv_content)).getText().toString()));
        assertTrue(about.isShowIng);
    }

    @Test
    public void aRoundReportsItsNetwork() throws Exception {
        GameServer server = GameServer.ensureStarted();
        UserInfo user = AppHarness.storeLogin("13800001012", "secret12");
        server.givePoints(user.getUid(), 100);
        ActMachineWatch watch = openMachine();
        AppHarness.waitUntil("video", 20000, () -> watch.findViewById(R.id.view_operate).isEnabled());
        watch.findViewById(R.id.view_operate).performClick();
        Intent[] next = new Intent[1];
        AppHarness.waitUntil("control of the machine", 20000, () -> (next[0] = AppHarness.nextStarted()) != null);
        assertEquals(ActMachineOperate.class.getName(), next[0].getComponent().getClassName());
        ActMachineOperate play = (ActMachineOperate) AppHarness.follow(next[0]);
        AppHarness.waitUntil("the claw", 20000, () -> {
            AppHarness.runFor(200);
            play.findViewById(R.id.iv_grab_click).performClick();
            return !server.networkReports().isEmpty();
        });
        com.alibaba.fastjson.JSONObject report = com.alibaba.fastjson.JSON.parseObject(server.networkReports().get(0));
        System.out.println("REPORT " + report);
    }

    private static boolean connected() {
        try {
            return HzApplication.mqttClient != null && HzApplication.mqttClient.isConnected();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static String clientId() {
        return HzApplication.mqttClient.getClientId();
    }

    /** Publishes from another client every 300 ms until the app shows the result (subscriptions take a moment). */
    private void publishUntil(String topic, String payload, String what, BooleanSupplier shown) {
        long[] last = {0};
        AppHarness.waitUntil(what, 20000, () -> {
            if (System.currentTimeMillis() - last[0] > 300) {
                last[0] = System.currentTimeMillis();
                try {
                    other.publish(topic, payload.getBytes("UTF-8"), 0, false);
                } catch (Exception e) {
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
        while (AppHarness.nextStarted() != null) {
            // screens home started by itself
        }
        mid = ((MachineInfo) grid.getAdapter().getItem(0)).getMid();
        grid.performItemClick(null, 0, 0);
        Intent i = AppHarness.nextStarted();
        assertEquals(ActMachineWatch.class.getName(), i.getComponent().getClassName());
        return (ActMachineWatch) AppHarness.follow(i);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
