package com.pelrimex.info;

/**
 * BARRAGE socket payload: the room's queue size.
 */
public class BarrageResponse {
    private int queueCount;

    public int getQueueCount() {
        return queueCount;
    }

    public void setQueueCount(int queueCount) {
        this.queueCount = queueCount;
    }
}
