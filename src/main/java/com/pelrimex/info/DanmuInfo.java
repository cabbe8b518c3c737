/*
 * Plain bean for one danmu entry, with fields mid, uid, nick, say, background_color and
 * createTime, each with a getter and a setter.
 */
package com.pelrimex.info;

public class DanmuInfo {

    private String mid;
    private long uid;
    private String nick;
    private String say;
    private String background_color;
    private long createTime;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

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

    public String getSay() {
        return say;
    }

    public void setSay(String say) {
        this.say = say;
    }

    /**
     * The underscore in background_color carries into the accessor names, so bean-based JSON
     * mapping such as fastjson uses the key background_color.
     */
    public String getBackground_color() {
        return background_color;
    }

    public void setBackground_color(String background_color) {
        this.background_color = background_color;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
