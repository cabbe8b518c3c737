package com.pelrimex.info;

/**
 * Holds control fields. It has no accessors or methods.
 */
public class GetControlResponse {
    /**
     * canContinue : false
     * paidPoint : 39
     * operateTime : 19
     */

    private long uid;
    private boolean canContinue;
    private int paidPoint;
    private String cmdUri;
    private String playAtAlive;
    private String playAtBlive;
    private int operateTime;

}
