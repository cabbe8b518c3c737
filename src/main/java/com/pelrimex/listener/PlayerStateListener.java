/*
 * Callbacks a player uses to report loading, playing, completion and errors.
 */
package com.pelrimex.listener;

public interface PlayerStateListener {

    /**正在加载
     *
     */
    void onLoading();
    /** 播放
     *
     */
    void onPlay();

    void onComplete();
    /**播放出错
     *
     */
    void onError();
}
