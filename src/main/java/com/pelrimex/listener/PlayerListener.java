/*
 * Callbacks for player states: playing, loading, completion and error.
 */
package com.pelrimex.listener;

public interface PlayerListener {

	public void onPlay();


	public void onComplete();


	public void onError();


	public void onLoading();
}
