package com.pelrimex.app;

/**
 * Request signing values, list page size and the server settings.
 */
public final class AppConfig {

    /** Server base URL; RemoteApi adds "/v1/...". */
    public static String serverUrl = System.getProperty("hizhua.server", "http://127.0.0.1:18080");
    /** MQTT broker URI. */
    public static String mqttUri = System.getProperty("hizhua.mqtt", "tcp://127.0.0.1:18833");

    /** Signed as "appid". */
    public static String clientChannel = "android_client";
    public static String appSecret = "YOUR_APP_SECRET";
    /** Signed as "device". */
    public static String apiVersion = "2";
    /** "os" of orders and the install report. */
    public static String platform = "android";
    public static int pageSize = 50;
}
