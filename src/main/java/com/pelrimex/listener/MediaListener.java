/*
 * Callbacks reporting that media playback has completed or has failed.
 */
package com.pelrimex.listener;

public interface MediaListener {
    public void onMediaCompletion();

    public void onMediaError();
}
