package com.xy.lib.listener;

/**
 * Result of a permission request.
 */
public interface listenerResult {

    void isSuccess(boolean granted);
}
