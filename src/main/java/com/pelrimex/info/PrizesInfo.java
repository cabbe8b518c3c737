/*
 * Holds one won prize's server fields plus a local checked flag, with plain accessors. No field is
 * validated and nothing is derived from the values.
 */
package com.pelrimex.info;

/**
 * Won prize (prize list, mailing, recycle).
 */
public class PrizesInfo {
    /**
     * A long, separate from the String prizeId; neither one is derived from the other.
     */
    private long id;
    private String prizeId;
    private String prizeName;
    private String mid;
    private String token;
    private String mailingNo;
    /**
     * Like gotType, a bare int whose codes are not defined in this class.
     */
    private int mailingStatus;
    private int gotType;
    private String statusTips;
    /** ms */
    private long createTime;
    /**
     * No sign or range check is made.
     */
    private int recyclePoint;
    /** "1" or "2" */
    private String recycle_type;
    /**
     * Defaults to false until set.
     */
    private boolean virtual;
    /** UI state of the list checkbox, not sent by the server */
    private boolean checked;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPrizeId() {
        return prizeId;
    }

    public void setPrizeId(String prizeId) {
        this.prizeId = prizeId;
    }

    public String getPrizeName() {
        return prizeName;
    }

    public void setPrizeName(String prizeName) {
        this.prizeName = prizeName;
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

    public String getMailingNo() {
        return mailingNo;
    }

    public void setMailingNo(String mailingNo) {
        this.mailingNo = mailingNo;
    }

    public int getMailingStatus() {
        return mailingStatus;
    }

    public void setMailingStatus(int mailingStatus) {
        this.mailingStatus = mailingStatus;
    }

    public int getGotType() {
        return gotType;
    }

    public void setGotType(int gotType) {
        this.gotType = gotType;
    }

    public String getStatusTips() {
        return statusTips;
    }

    public void setStatusTips(String statusTips) {
        this.statusTips = statusTips;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getRecyclePoint() {
        return recyclePoint;
    }

    public void setRecyclePoint(int recyclePoint) {
        this.recyclePoint = recyclePoint;
    }

    public String getRecycle_type() {
        return recycle_type;
    }

    public void setRecycle_type(String recycle_type) {
        this.recycle_type = recycle_type;
    }

    public boolean isVirtual() {
        return virtual;
    }

    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Changes only this object; no listener is notified.
        this.checked = checked;
    }
}
