/*
 * Collects one appeal's fields, all as strings, including session and token, with plain accessors.
 * Nothing is validated, so null or empty values pass through unchanged.
 */
package com.pelrimex.info;

/**
 * Appeal against a grab result (report/grab_appeal). Every field is sent as a form field.
 */
public class GrabAppeal {
    /**
     * A String here, unlike the long uid of ControlReadyRequest, so numeric ids must be converted
     * before they are set.
     */
    private String uid;
    private String session;
    private String mid;
    private String prizeId;
    private String token;
    /**
     * Free text, like contactInfo; neither one is length-checked here.
     */
    private String appealReason;
    private String contactInfo;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getPrizeId() {
        return prizeId;
    }

    public void setPrizeId(String prizeId) {
        this.prizeId = prizeId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAppealReason() {
        return appealReason;
    }

    public void setAppealReason(String appealReason) {
        this.appealReason = appealReason;
    }

    public String getContactInfo() {
        return contactInfo;
    }

    public void setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
    }
}
