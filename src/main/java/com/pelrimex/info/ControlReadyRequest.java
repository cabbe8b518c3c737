/*
 * Carries the ready flag together with uid, mid and token, and renders itself as JSON text. The
 * no-argument constructor and the setters let a reader build it field by field, while the
 * four-argument constructor fills every field at once.
 */
package com.pelrimex.info;

import com.alibaba.fastjson.JSON;

/**
 * Queue socket message: ready (true) or not ready to take control. Field names are the wire keys.
 */
public class ControlReadyRequest {
    private boolean ready;
    private long uid;
    private String mid;
    private String token;

    public ControlReadyRequest() {
    }

    public ControlReadyRequest(boolean ready, long uid, String mid, String token) {
        this.ready = ready;
        this.uid = uid;
        this.mid = mid;
        this.token = token;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * fastjson serialises through the getters, so isReady gives the key ready;
     * ContinueControlReady inherits this same output.
     */
    public String toJson() {
        return JSON.toJSONString(this);
    }
}
