/*
 * Plain holder for one grab video record: the uid, mid, the prize's id, name, logo and cover, the
 * video URL and the time of the grab. It has only getters and setters, with strings null and
 * numbers 0 until set.
 */
package com.pelrimex.info;

/**
 * Grab video record.
 */
public class VideoInfo {
    private long uid;
    private String mid;
    private String prizeId;
    private String prizeName;
    private String prizeLogo;
    private String prizeCover;
    /** url */
    private String grabVideo;
    /** ms */
    private long grabTime;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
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

    public String getPrizeName() {
        return prizeName;
    }

    public void setPrizeName(String prizeName) {
        this.prizeName = prizeName;
    }

    public String getPrizeLogo() {
        return prizeLogo;
    }

    public void setPrizeLogo(String prizeLogo) {
        this.prizeLogo = prizeLogo;
    }

    public String getPrizeCover() {
        return prizeCover;
    }

    public void setPrizeCover(String prizeCover) {
        this.prizeCover = prizeCover;
    }

    public String getGrabVideo() {
        return grabVideo;
    }

    /**
     * Takes the video's URL string and stores it as given, unchecked.
     */
    public void setGrabVideo(String grabVideo) {
        this.grabVideo = grabVideo;
    }

    /**
     * In milliseconds, as the field notes; a long keeps values past the int range, such as
     * millisecond times, intact.
     */
    public long getGrabTime() {
        return grabTime;
    }

    public void setGrabTime(long grabTime) {
        this.grabTime = grabTime;
    }
}
