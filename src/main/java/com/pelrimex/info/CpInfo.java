package com.pelrimex.info;

/**
 * One CP (points) record of the cp list: what it was for, the points gained (negative when spent)
 * and when.
 */
public class CpInfo {
    private String description;
    private int point;
    private long createTime;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
