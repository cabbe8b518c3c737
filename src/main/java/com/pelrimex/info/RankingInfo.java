/*
 * Holds one ranking row: a user's nick, image URL, VIP level and grabSuccess count.
 */
package com.pelrimex.info;

/**
 * Ranking row.
 */
public class RankingInfo {
    private String nick;
    private String imgUrl;
    private int vipLevel;
    /**
     * A plain int; rows are not sorted by it here.
     */
    private int grabSuccess;

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getGrabSuccess() {
        return grabSuccess;
    }

    public void setGrabSuccess(int grabSuccess) {
        this.grabSuccess = grabSuccess;
    }
}
