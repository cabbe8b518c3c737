package com.pelrimex.info;

/**
 * One MQTT message (topic and payload text) passed on the notification bus.
 */
public class MqttInfo {
    private String topic;
    private String message;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
