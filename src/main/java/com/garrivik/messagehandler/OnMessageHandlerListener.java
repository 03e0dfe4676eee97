/*
 * Callback a MessageHandler calls with itself and each handled message.
 */
package com.garrivik.messagehandler;

import android.os.Message;

public interface OnMessageHandlerListener {	
	public void OnMessageHandler(Object sender,Message msg);
}
