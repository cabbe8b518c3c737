/*
 * Holds the session string, the refresh session string and the expire value, with plain accessors.
 * No expiry time is computed here.
 */
package com.pelrimex.info;

/**
 * Session block of UserInfo (login and token/refresh replies).
 */
public class SessionInfo {
    private String session;
    private String refreshSession;
    /** seconds */
    private long expire;

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getRefreshSession() {
        return refreshSession;
    }

    public void setRefreshSession(String refreshSession) {
        this.refreshSession = refreshSession;
    }

    /**
     * Returned as stored, in seconds; for milliseconds a caller must multiply it by 1000.
     */
    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }
}
