/*
 * Keeps one app-wide MQTT client in HzApplication.mqttAndroidClient, connected with an identity
 * that matches the current login state, and turns incoming messages into
 * "Notification_MqttMessage" notifications. connect replaces any existing client and logs in
 * either with the user's uid and session or as an anonymous guest. The static connecting flag
 * marks a connect attempt whose result has not yet arrived. Topics requested while disconnected
 * are queued in listTopic. When MqttCallback.connectComplete runs, it subscribes to the two
 * broadcast topics and every queued topic, then empties the queue. Per-machine barrage topics are
 * built from a machine id and used both for subscribing and for publishing danmu.
 */
package com.pelrimex.common;

import com.alibaba.fastjson.JSON;
import com.pelrimex.app.AppDataUtils;
import com.pelrimex.app.HzApplication;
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
    private static final String TAG = "MyMqttService";

    private static final String serverUri = "tcp://203.0.113.10:1883";
    private static final boolean CLEAN_START = true;
    private static final short KEEP_ALIVE = 30;

    public static String Topic_MachineSystem = "$machine/system/barrage";  //系统广播
    public static String Topic_Grab = "$machine/grab/success/barrage";  //抓取成功的广播

    /**
     * Duplicates are not filtered, so a topic queued twice is subscribed twice on the next
     * connection.
     */
    public static List<String> listTopic = new ArrayList<>();   //等待订阅队列

    /**
     * Set at the start of connect and cleared by listenerAction or by a synchronous connect
     * exception; subscribeToTopic checks it so that it does not start a second connect while one
     * is pending.
     */
    private static boolean connecting = false;


    public static void checkConnect() {
        if (mqttClient() == null || !mqttClient().isConnected()) {
            connect();
        }
    }

    public static void userIsChange(){//用户登陆状态改变时，改变mqtt连接状态
        if(mqttClient()==null || !mqttClient().isConnected())//未连接
        {
            connect();
        }
        else
        {
            String id = mqttClient().getClientId();
            UserInfo userInfo = ComUtils.getUserInfo();

            // The client id shows which identity connected, because guest ids contain
            // "anonymous_". The client reconnects when the id is empty, when a user is logged in
            // but the id is anonymous, or when nobody is logged in but the id is not anonymous.
            // For example, after login with id "anonymous_123" the connection is rebuilt with the
            // uid.
            if(StringUtils.isEmpty(id)||
                    !((userInfo!=null && id.indexOf("anonymous_")==-1)||(userInfo==null && id.indexOf("anonymous_")>-1)))
            {
                //连接身份与登陆状态不一致时重连
                disconnect();
                connect();
            }
        }
    }

    public static void connect() {
        // The old client is torn down before a new one is built so that its automatic reconnect
        // cannot run alongside the new client; unregisterResources then detaches it from the
        // Android context.
        if (mqttClient() != null) {
            try {
                mqttClient().close();       // stops automatic reconnect of a lost connection
                mqttClient().disconnect();  // the service forgets the handle, so a client with the same uid starts fresh
            } catch (Exception e) {
                // disconnect() already made the service forget this client
            }
            mqttClient().unregisterResources();
        }
        connecting = true;
        UserInfo userInfo = ComUtils.getUserInfo();
        if (userInfo != null) {
            // A logged-in user connects with the uid as client id and user name and the session
            // string as password; with a clean session the broker keeps no subscriptions, so
            // connectComplete subscribes again after every connection.
            HzApplication.mqttAndroidClient = new MqttAndroidClient(AppDataUtils.context, serverUri, "" + userInfo.getUid());
            mqttClient().setCallback(new MqttCallback());
            MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
            mqttConnectOptions.setAutomaticReconnect(true);
            mqttConnectOptions.setCleanSession(true);
            mqttConnectOptions.setUserName("" + userInfo.getUid());
            mqttConnectOptions.setPassword(userInfo.getSession().getSession().toCharArray());
            try {
                mqttClient().connect(mqttConnectOptions, null, new listenerAction());
            } catch (MqttException ex) {
                connecting = false;
                ex.printStackTrace();
            }
            log("uid:" + userInfo.getUid());
        } else {
            // Guests get "anonymous_" plus the current milliseconds as client id, so each guest
            // connection has a different id, and they use the fixed "anonymous" credentials.
            HzApplication.mqttAndroidClient = new MqttAndroidClient(AppDataUtils.context, serverUri, "anonymous_" + System.currentTimeMillis());
            mqttClient().setCallback(new MqttCallback());
            MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
            mqttConnectOptions.setAutomaticReconnect(true);
            mqttConnectOptions.setCleanSession(true);
            mqttConnectOptions.setUserName("anonymous");
            mqttConnectOptions.setPassword("anonymous".toCharArray());

            try {
                mqttClient().connect(mqttConnectOptions, null, new listenerAction());
            } catch (MqttException ex) {
                connecting = false;
                ex.printStackTrace();
            }

        }
    }

    public static void disconnect() {
        if (mqttClient() != null && mqttClient().isConnected()) {
            try {
                mqttClient().disconnect();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    public static class listenerAction implements IMqttActionListener {  //监听connect

        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            connecting = false;
            // While disconnected, up to 100 published messages are held in memory only; once the
            // buffer is full, new publishes are refused rather than the oldest ones being dropped.
            DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
            disconnectedBufferOptions.setBufferEnabled(true);
            disconnectedBufferOptions.setBufferSize(100);
            disconnectedBufferOptions.setPersistBuffer(false);
            disconnectedBufferOptions.setDeleteOldestMessages(false);
            if (mqttClient() != null && mqttClient().isConnected()) {
                mqttClient().setBufferOpts(disconnectedBufferOptions);
            }
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            connecting = false;
            log("IMqttActionListener failure:" + exception.getMessage());
            UMUtils.reportError(AppDataUtils.context, TAG, exception.getMessage());
        }
    }

    public static void subscribeToTopicByMid(String mid) {
        subscribeToTopic(getMachineBarrageTopic(mid));
    }

    public static void subscribeToTopic(String topic) {
        if (StringUtils.isEmpty(topic)) return;
        // When connected, the topic is subscribed twice at QoS 0: the first call only logs the
        // outcome, and the second attaches a listener that wraps each payload in an MqttInfo and
        // posts it as a notification.
        if (mqttClient() != null && mqttClient().isConnected()) {
            log("Subscribed" + topic);
            try {
                mqttClient().subscribe(topic, 0, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        log("Subscribed!");
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        log("Failed to subscribe");
                    }
                });
                mqttClient().subscribe(topic, 0, new IMqttMessageListener() {
                    @Override
                    public void messageArrived(String topic, MqttMessage message) throws Exception {

                        log("Message: " + topic + " : " + new String(message.getPayload()));
                        MqttInfo mqttInfo = new MqttInfo();
                        mqttInfo.setTopic(topic);
                        mqttInfo.setMessage(new String(message.getPayload()));
                        getApp().getNotificationCenter().sendNotification("Notification_MqttMessage", mqttInfo);
                    }
                });
            } catch (MqttException ex) {
                log("Exception whilst subscribing");
                // Any subscribe failure, including a NullPointerException, triggers a full
                // reconnect through connect.
                connect();  //重连
                ex.printStackTrace();
            } catch (NullPointerException e) {
                connect();  //重连
            }


        } else {
            // The topic is queued for connectComplete, and a connection is started unless one is
            // already pending.
            listTopic.add(topic);
            if (!connecting) connect();  //重连
        }
    }

    public static class MqttCallback implements MqttCallbackExtended {  //连接状态与消息的回调


        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            // The same handler runs for the first connection and for each automatic reconnect, so
            // subscriptions are restored in both cases.
            if (reconnect) {
                log("Reconnected to : " + serverURI);

            } else {
                log("Connected to: " + serverURI);
            }
            subscribeToTopic(Topic_Grab);
            subscribeToTopic(Topic_MachineSystem);

            if (ListUtils.getSize(listTopic) > 0) {
                for (int i = 0; i < listTopic.size(); i++) {
                    subscribeToTopic(listTopic.get(i));
                }
            }

            // The queue is cleared after the loop, so queued topics are subscribed once and are
            // not kept for later reconnects.
            listTopic.clear();
        }

        @Override
        public void connectionLost(Throwable cause) {
            log("The Connection was lost");

            // The loss is reported and the client rebuilt only when a cause is given.
            if (cause != null) {
                UMUtils.reportError(AppDataUtils.context, TAG, cause.getMessage());
                connect();  //重连
            }

        }

        @Override
        public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
            // Messages delivered through the client callback are wrapped and posted the same way
            // as those from the per-topic listener.
            log("String topic" + topic + "\r\nIncoming message: " + new String(mqttMessage.getPayload()));

            MqttInfo mqttInfo = new MqttInfo();
            mqttInfo.setTopic(topic);
            mqttInfo.setMessage(new String(mqttMessage.getPayload()));
            getApp().getNotificationCenter().sendNotification("Notification_MqttMessage", mqttInfo);
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {

        }
    }

    public static void unSubscribeToTopicByMid(String mid) {
        unSubscribeToTopic(getMachineBarrageTopic(mid));
    }

    public static void unSubscribeToTopic(String topic) {
        if (StringUtils.isEmpty(topic)) return;
        // Unsubscribes only while connected; otherwise nothing happens and the topic is left in
        // listTopic if it was queued.
        if (mqttClient() != null && mqttClient().isConnected())
            try {
                mqttClient().unsubscribe(topic);
            } catch (MqttException e) {
                e.printStackTrace();
            }
    }


    public static void sendDanmu(String mid, String text) {
        // Empty text sends nothing. Guests are sent with uid 0 and the guest nick, and the JSON
        // built by fastjson goes out at QoS 0, not retained, on the machine's barrage topic.
        if (StringUtils.isEmpty(text)) return;
        DanmuInfo danmuInfo = new DanmuInfo();
        UserInfo userInfo = ComUtils.getUserInfo();
        if (userInfo != null) {
            danmuInfo.setUid(userInfo.getUid());
            danmuInfo.setNick(userInfo.getNick());
        } else {
            danmuInfo.setUid(0L);
            danmuInfo.setNick("游客");
        }

        danmuInfo.setMid(mid);
        danmuInfo.setCreateTime(System.currentTimeMillis());
        danmuInfo.setSay(text);
        danmuInfo.setBackground_color("#FFFFFF");
        String msg = JSON.toJSONString(danmuInfo);

        String topic = getMachineBarrageTopic(mid); //弹幕
        Integer qos = 0;
        Boolean retained = false;
        try {
            mqttClient().publish(topic, msg.getBytes(), qos.intValue(), retained.booleanValue());
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }


    private static void log(String str) {
        LogUtils.e(TAG, str);
    }

    private static HzApplication getApp() {
        return HzApplication.getAppData();
    }

    public static String getMachineBarrageTopic(String mid) {
        // Example: mid "42" gives "$machine/42/barrage"; an empty mid gives null, which
        // subscribeToTopic and unSubscribeToTopic ignore.
        return StringUtils.isEmpty(mid) ? null : "$machine/" + mid + "/barrage";
    }

    private static MqttAndroidClient mqttClient() {
        return HzApplication.mqttAndroidClient;
    }
}
