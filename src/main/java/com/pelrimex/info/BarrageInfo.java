/*
 * Holds a sender's uid, nickname and message text for one barrage item, with accessors and a JSON
 * form.
 */
package com.pelrimex.info;

import com.alibaba.fastjson.JSON;

public class BarrageInfo {
    private long reqUid;
    private String reqNick;
    private String reqMessage;

    public long getReqUid() {
        return reqUid;
    }

    public void setReqUid(long reqUid) {
        this.reqUid = reqUid;
    }

    public String getReqNick() {
        return reqNick;
    }

    public void setReqNick(String reqNick) {
        this.reqNick = reqNick;
    }

    public String getReqMessage() {
        return reqMessage;
    }

    public void setReqMessage(String reqMessage) {
        this.reqMessage = reqMessage;
    }

    /**
     * JSON.toJSONString builds the output from the public getters, so the keys are reqUid, reqNick
     * and reqMessage.
     */
    public String toJson() {
        return JSON.toJSONString(this);
    }
}
