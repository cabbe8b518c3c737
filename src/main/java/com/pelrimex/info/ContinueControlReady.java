package com.pelrimex.info;

/**
 * Command socket message after a grab: continue (ready true) or give up control. Same wire keys as the queue's
 * ControlReadyRequest.
 */
public class ContinueControlReady extends ControlReadyRequest {

    public ContinueControlReady() {
    }

    public ContinueControlReady(boolean ready, long uid, String mid, String token) {
        super(ready, uid, mid, token);
    }
}
