/*
 * Holds one banner's fields with plain getters and setters. Nothing is checked, so type, viewUrl
 * and clickEvent may disagree or be null.
 */
package com.pelrimex.info;

/**
 * Home banner item (config/banner). type is "view" (open viewUrl) or "click" (start the class named by clickEvent).
 */
public class BannerInfo {
    /** sort key */
    private int id;
    private String name;
    /**
     * Decides whether viewUrl or clickEvent is used; the other may be unset.
     */
    private String type;
    private String imgUrl;
    private String viewUrl;
    /**
     * Holds a class name rather than a URL.
     */
    private String clickEvent;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getViewUrl() {
        return viewUrl;
    }

    public void setViewUrl(String viewUrl) {
        this.viewUrl = viewUrl;
    }

    public String getClickEvent() {
        return clickEvent;
    }

    public void setClickEvent(String clickEvent) {
        this.clickEvent = clickEvent;
    }
}
