/*
 * Carries a numeric cmd together with three string ids, cmId, cuId and ctId, and turns them into
 * JSON through toJson.
 */
package com.pelrimex.info;

import com.alibaba.fastjson.JSON;

public class ClientCmdRequest {
    /**
     * cmId :
     * cuId :
     * ctId :
     * cmd : 88
     */
    private String cmId;
    private String cuId;
    private String ctId;
    private int cmd;

    public String getCmId() {
        return cmId;
    }

    public void setCmId(String cmId) {
        this.cmId = cmId;
    }

    public String getCuId() {
        return cuId;
    }

    public void setCuId(String cuId) {
        this.cuId = cuId;
    }

    public String getCtId() {
        return ctId;
    }

    public void setCtId(String ctId) {
        this.ctId = ctId;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    /**
     * The keys follow the getters: cmId, cuId, ctId and cmd. Under fastjson's default settings,
     * any id that is null is left out of the output.
     */
    public String toJson() {
        return JSON.toJSONString(this);
    }
}
