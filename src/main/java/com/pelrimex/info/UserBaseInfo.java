/*
 * Plain holder for the profile on the user info screen: numeric uid, nick and name, avatar image
 * URL, gender code, phone and email. It has only getters and setters and checks no value.
 */
package com.pelrimex.info;

/**
 * User profile shown on the user info screen.
 */
public class UserBaseInfo {
    private long uid;
    private String nick;
    private String name;
    private String imgUrl;
    /** 1 or 2 */
    private int gender;
    private String phone;
    private String email;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * Returns whatever was set; nothing here holds the value to 1 or 2, and an unset gender reads
     * 0.
     */
    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
