/*
 * Plain holder for one message of the room websocket: an event type, a status and a code, a
 * message text and a data string that carries JSON text or a plain value. Fields read null or 0
 * until set, and toError flattens them into one line for logs.
 */
package com.pelrimex.info;

/**
 * Room websocket message envelope.
 */
public class SocketInfo {
    private String eventType;
    private int status;
    private int code;
    private String message;
    /** JSON text or a plain value */
    private String data;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Short summary for logs.
     */
    public String toError() {
        // Every field is printed, with nulls shown as "null": a message with only status 1 set
        // reads "eventType:null status:1 code:0 message:null data:null".
        return "eventType:" + eventType + " status:" + status + " code:" + code + " message:" + message + " data:" + data;
    }
}
