/*
 * Runs one command request on its own thread and reports the outcome through a MessageHandler.
 * obtain stores the request id and optional arg2, then starts a thread whose run calls getData;
 * getData fetches the bytes, parses them into TreeNodes, reads "action.result" and posts a Message
 * whose what code classifies that result, with this wrapper as obj so the listener can read
 * getStatus and getDataNodes.
 */
package com.garrivik.data;

import android.os.Message;

import com.garrivik.messagehandler.MessageHandler;
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.tree.TreeNodes;

public class DataWrap extends DataProvider implements Runnable {

	private MessageHandler mHandler;

	private Integer mRequestID = null;

	private int mArg2 = 0;

	public String getStatus() {
		return mStatus;
	}

	private String mStatus;

	private TreeNodes mDataNodes;

	public TreeNodes getDataNodes() {
		return mDataNodes;
	}

	public DataWrap(String... commandParams) {
		super(commandParams);
		mHandler = new MessageHandler();
	}

	public void setOnMessageHandlerListener(OnMessageHandlerListener value) {
		mHandler.setOnMessageHandlerListener(value);
	}

	public static final int DATA_EXCEPTION = 0;

	public static final int DATA_OK = 1;
	public static final int DATA_ERROR = 2;
	public static final int DATA_EMPTY = 3;
	public static final int DATA_CUSTOM = 5;


	public static final int DATA_MOREDATA = 6;
	public static final int DATA_MY1 = 7;
	public static final int DATA_MY2 = 8;
	public static final int DATA_MY3 = 9;
	public static final int DATA_MY4 = 10;

	/**
	 * Maps the result code to a message code: "0" gives DATA_OK, 9001 DATA_MY1, 9002 DATA_EMPTY,
	 * 9003 DATA_MY2, 9004 DATA_CUSTOM, 9005 DATA_MY3, 9006 DATA_MOREDATA, and anything else
	 * DATA_ERROR; so "9002" posts what 3. Every code returns the bytes, while any exception posts
	 * DATA_EXCEPTION and returns null.
	 */
	public byte[] getData(Integer requestID) {
		byte[] data = null;
		try {
			// The cache path returns its bytes without setting mResponseData, so they are taken here.
			mResponseData = super.getData();
			mDataNodes = new TreeNodes();
			mDataNodes.Byte2Nodes(mResponseData);
			StringBuffer buffer = new StringBuffer();
			mDataNodes.Nodes2String(buffer);
			mStatus = mDataNodes.getTreeNode("action.result");
			Message msg = Message.obtain();
			if ("0".equals(mStatus)) {
				msg.what = DATA_OK;
				data = mResponseData;
			}else if("9001".equals(mStatus)){
				msg.what = DATA_MY1;
				data = mResponseData;
			}else if("9002".equals(mStatus)){
				msg.what = DATA_EMPTY;
				data = mResponseData;
			}else if("9003".equals(mStatus)){
				msg.what = DATA_MY2;
				data = mResponseData;
			}else if("9004".equals(mStatus)){
				msg.what = DATA_CUSTOM;
				data = mResponseData;
			}else if("9005".equals(mStatus)){
				msg.what = DATA_MY3;
				data = mResponseData;
			}
			else if("9006".equals(mStatus)){
				msg.what = DATA_MOREDATA;
				data = mResponseData;
			}
			else {
				msg.what = DATA_ERROR;
				data = mResponseData;
			}
			msg.obj = DataWrap.this;
			// arg2 is set only on this path; the exception message keeps arg2 at 0, and arg1 stays
			// 0 whenever requestID is null.
			msg.arg2 = mArg2;
			if (requestID != null) {
				msg.arg1 = requestID.intValue();
			}
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			Message msg = Message.obtain();
			msg.what = DATA_EXCEPTION;
			msg.obj = DataWrap.this;
			if (requestID != null) {
				msg.arg1 = requestID.intValue();
			}
			mHandler.sendMessage(msg);
			data = null;
		}

		return data;
	}

	public void run() {
		getData(mRequestID);
	}

	public void obtain() {
		obtain(null);
	}

	/**
	 * The id is kept in a field because run takes no arguments; each call starts a new thread.
	 */
	public void obtain(Integer requestID) {
		mRequestID = requestID;
		new Thread(this).start();
	}

	public void obtain(Integer requestID, int arg2) {
		mRequestID = requestID;
		mArg2 = arg2;
		new Thread(this).start();
	}
}
