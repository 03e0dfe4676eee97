/*
 * Android Handler that passes every message it handles, with itself as sender, to one settable
 * listener, on its Looper's thread.
 */
package com.garrivik.messagehandler;

import android.os.Handler;
import android.os.Message;

public class MessageHandler extends Handler {

	public Object object;

	private OnMessageHandlerListener messageHandlerListener = null;

	public void setOnMessageHandlerListener(OnMessageHandlerListener value) {
		messageHandlerListener = value;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (messageHandlerListener != null) {
			messageHandlerListener.OnMessageHandler(this, msg);
		}
	}

}
