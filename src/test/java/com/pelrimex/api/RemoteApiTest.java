/*
 * Drives RemoteApi, and the RawApi subclass of BaseApi, against a local GameServer. Every listener
 * message lands in the replies list, and reply waits until one with the given what id arrives.
 * Each test first resets the server and clears the saved user, so tests share no accounts, request
 * logs or session.
 */
package com.pelrimex.api;

import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.pelrimex.app.AppConfig;
import com.pelrimex.app.SessionManager;
import com.pelrimex.core.SignUtils;
import com.pelrimex.hizhua.AppHarness;
import com.pelrimex.info.UserInfo;
import com.xy.lib.info.RequestResult;
import com.xy.lib.listener.DataServiceListener;
import com.xy.lib.net.BaseApi;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.GameServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** RemoteApi through BaseApi against the server stand-in: each reply reaches the listener as a Message. */
@RunWith(RobolectricTestRunner.class)
public class RemoteApiTest {
    /**
     * A new list for each test, since JUnit builds a fresh instance for each test method, so ids
     * such as 10001 can repeat across tests.
     */
    private final List<Message> replies = new ArrayList<>();
    private final DataServiceListener listener = msg -> replies.add(msg);
    private GameServer server;

    /** Sends raw requests, as a caller of BaseApi would. */
    static class RawApi extends BaseApi {
        RawApi(DataServiceListener l) {
            super(l);
        }

        /**
         * Goes straight to BaseApi.request with the caller's own parameters, so a test chooses
         * every parameter, including a signature it then alters.
         */
        void get(String path, int msgId, Map<String, String> params) {
            request(buildUrl(AppConfig.serverUrl + "/v1/" + path, params), msgId);
        }
    }

    @BeforeClass
    public static void servers() throws Exception {
        AppHarness.startServers();
    }

    @Before
    public void setUp() {
        server = GameServer.ensureStarted();
        server.reset();
        SessionManager.getInstance().clearUserInfo();
    }

    private RequestResult reply(int msgId) {
        // Fails after 10 s without a matching message. The first message with that id is the one
        // returned.
        AppHarness.waitUntil("reply " + msgId, 10000, () -> replies.stream().anyMatch(m -> m.what == msgId));
        Message m = replies.stream().filter(x -> x.what == msgId).findFirst().get();
        return (RequestResult) m.obj;
    }

    @Test
    public void signedGetIsCheckedAndATamperedOneRefused() {
        new RemoteApi(listener).getNotice(10001);
        RequestResult ok = reply(10001);
        assertTrue(ok.isOk());
        assertTrue(ok.data, ok.data.contains("欢迎来到抓娃娃"));
        // The server logged exactly one request for this call.
        assertEquals(Arrays.asList("GET notice"), server.requests());

        Map<String, String> tampered = SignUtils.buildSignedParams();
        // Changed after signing, so the signature no longer covers the parameters. The server
        // refuses at the application level, with HTTP 200 and code 1001.
        tampered.put("device", "9");
        new RawApi(listener).get("notice", 10002, tampered);
        RequestResult refused = reply(10002);
        assertEquals(200, refused.httpStatus);
        assertEquals(1001, refused.code);
        assertEquals("签名错误", refused.message);
    }

    @Test
    public void formPostRawBodyAndUpload() throws Exception {
        server.createUser("13800000001", "secret1");
        RemoteApi api = new RemoteApi(listener);
        api.loginByAccount(10001, "13800000001", "secret1");
        RequestResult login = reply(10001);
        assertTrue(login.message, login.isOk());
        UserInfo user = JSON.parseObject(login.data, UserInfo.class);
        assertEquals(server.uidOf("13800000001"), user.getUid());

        String device = "{\"deviceId\":\"d-1\",\"model\":\"Robolectric\"}";
        api.reportInstall(10002, device);
        assertTrue(reply(10002).isOk());
        // The device JSON must reach the server unchanged, as the only report recorded.
        assertEquals(Arrays.asList(device), server.installReports());

        // Saved so that uploadImage runs as the logged-in user.
        SessionManager.getInstance().saveUserInfo(user);
        File img = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
        byte[] bytes = new byte[3000];
        // 3000 varied bytes, so a truncated or re-encoded upload fails the byte comparison below.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7);
        bytes[0] = (byte) 0x89;
        Files.write(img.toPath(), bytes);
        api.uploadImage(10003, img);
        RequestResult up = reply(10003);
        assertTrue(up.message, up.isOk());
        // The reply data is a URL, and fetching it back must return exactly the bytes sent.
        try (InputStream in = new URL(up.data).openStream()) {
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            in.transferTo(got);
            assertArrayEquals(bytes, got.toByteArray());
        }
    }

    @Test
    public void sessionEndpointWithoutLoginFailsAndSendsNothing() {
        new RemoteApi(listener).getPlayerPoint(10001);
        AppHarness.waitUntil("failure message", 5000, () -> !replies.isEmpty());
        RequestResult r = (RequestResult) replies.get(0).obj;
        // The failure arrives as a message with what 0 rather than the request's own id, and it
        // carries code 33333.
        assertEquals(0, replies.get(0).what);
        assertEquals(33333, r.code);
        assertFalse(r.isOk());
        // Waits 300 ms to show that no second message arrives and that no request reached the
        // server.
        AppHarness.runFor(300);
        assertEquals(1, replies.size());
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void non200ReplyReachesTheListener() {
        new RawApi(listener).get("no/such/path", 10001, null);
        RequestResult r = reply(10001);
        assertEquals(404, r.httpStatus);
        // Both status fields carry the HTTP code, and the server's error text reaches message.
        assertEquals(404, r.status);
        assertFalse(r.isOk());
        assertTrue(r.message, r.message.contains("no such path"));
    }
}
