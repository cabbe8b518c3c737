package com.pelrimex.info;

import com.alibaba.fastjson.JSON;

/**
 * Command socket message after a grab: continue (ready true) or give up control. Field names are the wire keys.
 */
public class ContinueControlReady {
    private boolean ready;
    private long uid;
    private String mid;
    private String token;

    public ContinueControlReady() {
    }

    public ContinueControlReady(boolean ready, long uid, String mid, String token) {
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

    public String toJson() {
        return JSON.toJSONString(this);
    }
}
