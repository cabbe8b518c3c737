package com.xy.lib.listener;

import android.os.Message;

/**
 * Receives Android Messages, such as ping delay results, from background work.
 */
public interface DataServiceListener {

	void sendMessage(Message msg);
}
