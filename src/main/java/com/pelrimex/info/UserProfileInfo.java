/*
 * Plain holder for the v1/profile reply in the user centre header: uid, nick and avatar URL, plus
 * the ranking, totalGrab, succGrab and paidPoint counters. It has only getters and setters; each
 * counter is an int that reads 0 until set, and nothing here checks how they relate.
 */
package com.pelrimex.info;

/**
 * The profile reply (v1/profile) shown in the user centre's header.
 */
public class UserProfileInfo {
    /**
     * Kept as a long, like the uid in the other user holders.
     */
    private long uid;
    private String nick;
    private String imgUrl;
    private int ranking;
    private int totalGrab;
    private int succGrab;
    private int paidPoint;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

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

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public int getTotalGrab() {
        return totalGrab;
    }

    public void setTotalGrab(int totalGrab) {
        this.totalGrab = totalGrab;
    }

    public int getSuccGrab() {
        return succGrab;
    }

    public void setSuccGrab(int succGrab) {
        this.succGrab = succGrab;
    }

    public int getPaidPoint() {
        return paidPoint;
    }

    public void setPaidPoint(int paidPoint) {
        this.paidPoint = paidPoint;
    }
}
