/*
 * Drives the app-wide MQTT client stored in HzApplication.mqttClient. It connects as the logged-in
 * user or anonymously, subscribes to per-machine barrage and users topics, publishes barrage
 * messages and posts incoming messages to the cache manager as n_mqtt_message events. A topic
 * requested while offline is queued in subscribedTopics and a backed-off reconnect starts;
 * MessageCallback.connectComplete later subscribes the two global barrage topics, replays the
 * queue and clears it. ConnectListener turns a bad-user-name failure into a reconnect with user
 * credentials. All state is static, so every caller shares one client and one current machine.
 */
package com.pelrimex.core;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.xy.lib.app.ResourceUtil;
import com.xy.lib.util.ListUtil;
import com.xy.lib.util.LogUtils;
import com.xy.lib.util.StringUtils;
import com.pelrimex.app.AppConfig;
import com.pelrimex.app.HzApplication;
import com.pelrimex.app.SessionManager;
import com.pelrimex.hizhua.R;
import com.pelrimex.info.DanmuInfo;
import com.pelrimex.info.MqttInfo;
import com.pelrimex.info.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttUtils {

    /**
     * Time of the last reconnect attempt in milliseconds; added to reconnectDelay, it gives the
     * earliest moment the next attempt may run.
     */
    private static long lastReconnectTime;
    /**
     * Triples with each attempt: 1 s, 3 s, 9 s, 27 s, 81 s, 243 s; the next value, 729 s, is above
     * the 10-minute maximum and is reset to 1 s.
     */
    private static long reconnectDelay = 1000;
    private static long maxReconnectDelay = 10 * 60 * 1000;
    /**
     * Machine whose barrage and users topics are currently subscribed; empty when there is none.
     */
    private static String currentMachineId = "";

    /**
     * Topics asked for while the client was offline, held without duplicates until the next
     * connectComplete replays them.
     */
    public static List<String> subscribedTopics = new ArrayList<>();

    public static void ensureConnected() {
        if (!isClientConnected()) {
            connect();
        }
    }

    /**
     * Keeps a connected client only when the kind of its id matches the login state; a client that
     * is not connected, has an empty id or has a mismatched id falls through to a full disconnect
     * and reconnect.
     */
    public static void refreshConnection() {
        if (getClient() != null && getClient().isConnected()) {
            String oldId = getClient().getClientId();
            UserInfo userInfo = SessionManager.getInstance().getUserInfo();

            if (!StringUtils.isEmpty(oldId)) {
                // Logged in with a non-anonymous id, or logged out with an anonymous id: the
                // current client already fits.
                if (userInfo != null && oldId.indexOf("anonymous") == -1) {
                    return;
                } else if (userInfo == null && oldId.indexOf("anonymous") > -1) {
                    return;
                }
            }
        }

        disconnect();
        reconnect(false);
    }

    /**
     * When force is set, the attempt goes straight to connectWithUser, which does nothing if no
     * user is logged in; otherwise connect() chooses by the login state.
     */
    private static void reconnect(final boolean force) {
        if (isClientConnected())
            return;
        // Example: with a delay of 3000, a last attempt at 10000 and a current time of 11000, wait
        // is 2000, so the attempt is reposted on the main looper 2 s later.
        long wait = reconnectDelay + lastReconnectTime - System.currentTimeMillis();
        if (wait > 0) {
            // inside the backoff gap: try again once it has passed
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    reconnect(force);
                }
            }, wait);
            return;
        }

        log("reConnect");
        if (force)
            connectWithUser();
        else
            connect();

        // back off: triple the delay, start over once it passes the maximum
        lastReconnectTime = System.currentTimeMillis();
        reconnectDelay = reconnectDelay * 3;
        if (reconnectDelay > maxReconnectDelay)
            reconnectDelay = 1000;
    }

    /**
     * Chooses credentials by whether SessionManager currently holds a user.
     */
    public static void connect() {
        UserInfo userInfo = SessionManager.getInstance().getUserInfo();
        if (userInfo != null)
            connectWithUser();
        else
            connectAnonymously();
    }

    private static void connectWithUser() {
        final UserInfo userInfo = SessionManager.getInstance().getUserInfo();
        if (userInfo != null) {
            // A new client, whose id is the uid, is created only when none exists or the current
            // one is anonymous; the replaced client's resources are unregistered first, and a
            // client with a non-anonymous id is kept as it is.
            if (getClient() == null || getClient().getClientId().indexOf("anonymous") > -1) {
                if (getClient() != null)
                    getClient().unregisterResources();
                HzApplication.mqttClient = new MqttAndroidClient(HzApplication.context,
                        AppConfig.mqttUri, userInfo.getUid() + "");
            }

            // The callback is set on every connect, so whichever client is current receives
            // connectComplete and messages.
            getClient().setCallback(new MessageCallback());
            MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
            mqttConnectOptions.setAutomaticReconnect(true);
            // With a clean session the broker keeps no subscriptions between connections, which is
            // why connectComplete subscribes every topic again.
            mqttConnectOptions.setCleanSession(true);
            mqttConnectOptions.setUserName(userInfo.getUid() + "");
            mqttConnectOptions.setConnectionTimeout(10);
            mqttConnectOptions.setKeepAliveInterval(20);
            // The user is identified by uid as the username and the session token as the password.
            mqttConnectOptions.setPassword(userInfo.getSession().getSession().toCharArray());

            try {
                getClient().connect(mqttConnectOptions, null, new ConnectListener());
            } catch (MqttException e) {
                e.printStackTrace();
            }

            log("uid:" + userInfo.getUid());
        }
    }

    private static void connectAnonymously() {
        // Anonymous client ids are "anonymous_" plus the current time in milliseconds; the
        // "anonymous" substring is what refreshConnection and connectWithUser test to tell the two
        // kinds apart.
        if (getClient() == null || getClient().getClientId().indexOf("anonymous") == -1) {
            if (getClient() != null)
                getClient().unregisterResources();
            HzApplication.mqttClient = new MqttAndroidClient(HzApplication.context,
                    AppConfig.mqttUri, "anonymous_" + System.currentTimeMillis());
        }

        getClient().setCallback(new MessageCallback());
        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        mqttConnectOptions.setAutomaticReconnect(true);
        mqttConnectOptions.setCleanSession(true);
        mqttConnectOptions.setConnectionTimeout(10);
        mqttConnectOptions.setKeepAliveInterval(20);
        mqttConnectOptions.setUserName("anonymous");
        mqttConnectOptions.setPassword("anonymous".toCharArray());
        try {
            getClient().connect(mqttConnectOptions, null, new ConnectListener());
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public static void disconnect() {
        if (isClientConnected()) {
            try {
                getClient().disconnect();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switching to another machine first drops the previous machine's topics, then subscribes both
     * topics of the new one; passing the current id again only re-subscribes its topics.
     */
    public static void subscribeMachine(String machineId) {
        if (StringUtils.isBlank(machineId))
            return;

        if (currentMachineId == null)
            currentMachineId = "";

        synchronized (currentMachineId) {
            if (!StringUtils.isBlank(currentMachineId) && !currentMachineId.equals(machineId))
                unsubscribeMachine(currentMachineId);

            currentMachineId = machineId;
            log("subscribeMachineTopic:" + currentMachineId);
            subscribeTopic(barrageTopic(currentMachineId));
            subscribeTopic(usersTopic(currentMachineId));
        }
    }

    public static void unsubscribeMachine(String machineId) {
        if (StringUtils.isEmpty(machineId))
            return;

        if (currentMachineId == null)
            currentMachineId = "";

        // Acts only when machineId is the current machine, so an unsubscribe for any other id
        // leaves the active machine's topics in place.
        synchronized (currentMachineId) {
            if (!StringUtils.isEmpty(currentMachineId) && currentMachineId.equals(machineId)) {
                log("unSubscribeMachineTopic:" + currentMachineId);
                unsubscribeTopic(usersTopic(currentMachineId));
                unsubscribeTopic(barrageTopic(currentMachineId));

                currentMachineId = "";
            }
        }
    }

    public static void unsubscribeCurrentMachine() {
        unsubscribeMachine(currentMachineId);
    }

    public static void unsubscribeAllTopics() {
        unsubscribeCurrentMachine();
        unsubscribeTopic("$machine/grab/success/barrage");
        unsubscribeTopic("$machine/system/barrage");
    }

    /**
     * Offline, the topic is queued and a reconnect starts, and connectComplete subscribes it
     * later. Online, it subscribes twice at QoS 0: first with an action listener for the result,
     * then with a message listener that posts each message to the cache manager.
     */
    public static void subscribeTopic(String topic) {
        if (StringUtils.isEmpty(topic))
            return;

        if (!isClientConnected()) {
            updateSubscription(topic, true);
            reconnect(false);
        } else {

            log("Subscribed" + topic);
            try {

                getClient().subscribe(topic, 0, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        log("Subscribed!");
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        if (exception != null)
                            ErrorReporter.report("MqttUtils", exception);
                    }
                });

                getClient().subscribe(topic, 0, new IMqttMessageListener() {
                    @Override
                    public void messageArrived(String topic, MqttMessage message) {
                        log("Message: " + topic + " : " + new String(message.getPayload()));
                        MqttInfo mMqttInfo = new MqttInfo();
                        mMqttInfo.setTopic(topic);
                        mMqttInfo.setMessage(new String(message.getPayload()));
                        getApp().getCacheManager().post(ResourceUtil.getString(R.string.n_mqtt_message),
                                        mMqttInfo);
                    }
                });

            } catch (MqttException e) {
                ErrorReporter.report("MqttUtils", e);
                e.printStackTrace();
            } catch (NullPointerException ned) {
            }
        }
    }

    public static void sendBarrage(String machineId, String text) {
        if (StringUtils.isEmpty(text))
            return;
        // The client must already exist; when it is not connected the barrage is dropped, not
        // queued.
        if (!getClient().isConnected())
            return;

        DanmuInfo danmuInfo = new DanmuInfo();
        UserInfo info = SessionManager.getInstance().getUserInfo();
        if (info != null) {
            danmuInfo.setUid(info.getUid());
            danmuInfo.setNick(info.getNick());
        } else {
            // Guests send with uid 0 and a fixed nickname.
            danmuInfo.setUid(0);
            danmuInfo.setNick("游客");
        }

        danmuInfo.setMid(machineId);
        danmuInfo.setCreateTime(System.currentTimeMillis());
        danmuInfo.setSay(text);
        danmuInfo.setBackground_color("#FFFFFF");

        // The DanmuInfo is sent as JSON to the machine's barrage topic at QoS 0 and is not
        // retained.
        String payload = JSON.toJSONString(danmuInfo);
        String topic = barrageTopic(machineId);

        Integer qos = 0;
        Boolean retained = false;

        try {
            getClient().publish(topic, payload.getBytes(), qos, retained);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public static void unsubscribeTopic(String topic) {
        if (StringUtils.isEmpty(topic))
            return;

        // Removing the topic from the queue first keeps a topic that was dropped while offline
        // from being replayed on the next connect.
        updateSubscription(topic, false);
        if (!isClientConnected())
            return;

        try {
            getClient().unsubscribe(topic);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    private static void log(String str) {
        LogUtils.error("MqttUtils", str);
    }

    private static HzApplication getApp() {
        return HzApplication.getInstance();
    }

    /**
     * For example, machine "12" gives "$machine/12/barrage"; an empty id gives null, which
     * subscribeTopic and unsubscribeTopic ignore.
     */
    public static String barrageTopic(String machineId) {
        if (StringUtils.isEmpty(machineId))
            return null;

        return "$machine/" + machineId + "/barrage";
    }

    public static String usersTopic(String machineId) {
        if (StringUtils.isEmpty(machineId))
            return null;

        return "$machine/" + machineId + "/users";
    }

    private static MqttAndroidClient getClient() {
        return HzApplication.mqttClient;
    }

    /**
     * An IllegalArgumentException thrown by isConnected is treated the same as not being
     * connected.
     */
    private static boolean isClientConnected() {
        if (getClient() == null)
            return false;
        try {
            return getClient().isConnected();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;

    }

    public static class MessageCallback implements MqttCallbackExtended {

        /**
         * b is true when Paho reconnected automatically, and s is the server URI.
         */
        @Override
        public void connectComplete(boolean b, String s) {

            if (b) {
                log("Reconnected to : " + s);
            } else {
                log("Connected to: " + s);
            }

            subscribeTopic("$machine/grab/success/barrage");
            subscribeTopic("$machine/system/barrage");

            // topics requested while offline
            if (ListUtil.size(subscribedTopics) > 0) {
                for (int i = 0; i < subscribedTopics.size(); i++) {
                    subscribeTopic(subscribedTopics.get(i));
                }
            }

            // The replay runs while connected, so each call subscribes directly and nothing is
            // queued again before the list is cleared.
            subscribedTopics.clear();
            // Posts the server URI under n_mqtt_conneted so listeners know the connection is up.
            getApp().getCacheManager().post(ResourceUtil.getString(R.string.n_mqtt_conneted), s);
        }

        @Override
        public void connectionLost(Throwable cause) {
            if (cause != null) {
                ErrorReporter.report("MqttUtils", cause);
            }
        }

        @Override
        public void messageArrived(String s, MqttMessage mqttMessage) {
            // Posts the same n_mqtt_message event as the per-topic listener registered in
            // subscribeTopic.
            log("String topic" + s + "\r\nIncoming message: " + new String(mqttMessage.getPayload()));
            MqttInfo mMqttInfo = new MqttInfo();
            mMqttInfo.setTopic(s);
            mMqttInfo.setMessage(new String(mqttMessage.getPayload()));
            getApp().getCacheManager().post(ResourceUtil.getString(R.string.n_mqtt_message), mMqttInfo);
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

        }
    }

    public static class ConnectListener implements IMqttActionListener {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            // Holds up to 100 messages published while disconnected, in memory only, and does not
            // drop the oldest ones when the buffer is full.
            DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
            disconnectedBufferOptions.setBufferEnabled(true);
            disconnectedBufferOptions.setBufferSize(100);
            disconnectedBufferOptions.setPersistBuffer(false);
            disconnectedBufferOptions.setDeleteOldestMessages(false);

            if (isClientConnected())
                getClient().setBufferOpts(disconnectedBufferOptions);
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            // A bad-user-name failure is reported together with the uid when one exists, then
            // retried with forced user credentials; any other failure is reported and retried
            // through the normal backoff.
            if (exception != null && isBadUserError(exception.getMessage())) {
                UserInfo userInfo = SessionManager.getInstance().getUserInfo();
                if (userInfo != null) {
                    long uid = userInfo.getUid();
                    String ex = exception.toString();
                    ErrorReporter.reportMessage(HzApplication.context, "MqttUtils", "UID:" + uid + " " + ex);
                } else
                    ErrorReporter.report("MqttUtils", exception);

                log("bad user");
                reconnect(true);
            } else {
                ErrorReporter.report("MqttUtils", exception);
                reconnect(false);
            }

        }
    }

    private static boolean isBadUserError(String message) {
        if (StringUtils.isEmpty(message))
            return false;

        // True when the message contains either of the two text fragments; an empty or null
        // message is never treated as a bad user.
        return message.contains("Bad user name") || message.contains("错误的用户名");
    }

    /**
     * Adds a topic only when it is absent and removes the first match by index, so the queue never
     * holds duplicates.
     */
    private static synchronized void updateSubscription(String topic, boolean subscribe) {
        if (subscribedTopics == null)
            subscribedTopics = new ArrayList<String>();

        int index = indexOfTopic(topic);

        if (subscribe) {
            if (index == -1)
                subscribedTopics.add(topic);
        } else {
            if (index != -1 && ListUtil.size(subscribedTopics) > index)
                subscribedTopics.remove(index);
        }
    }

    private static int indexOfTopic(String topic) {
        if (ListUtil.size(subscribedTopics) == 0 || StringUtils.isEmpty(topic))
            return -1;

        for (int i = 0; i < subscribedTopics.size(); i++) {
            if (topic.equals(subscribedTopics.get(i)))
                return i;
        }

        return -1;
    }
}
