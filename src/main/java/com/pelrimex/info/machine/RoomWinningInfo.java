/*
 * Plain holder for one winner shown for a room: nick, avatar image URL and VIP level, which reads
 * 0 until set.
 */
package com.pelrimex.info.machine;

/**
 * Winner record of a room.
 */
public class RoomWinningInfo {
    private String nick;
    private String imgUrl;
    private int vipLevel;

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
}
