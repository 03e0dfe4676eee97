/*
 * Fetches the response for one protocol command, from a disk cache or the network. The constructor
 * turns the parameters into a request string; getData hashes that string to a cache file name,
 * returns the file's bytes when caching is on and the file exists, and otherwise calls
 * NetInterface and stores the body on disk when the reply header status is "0000". The first
 * parameter is the command type, which picks the data type and the boolean passed to NetInterface.
 * Subclasses read mResponseData and mResponseHttpHead after getData returns.
 */
package com.garrivik.data;

import com.garrivik.command.CommandBuilder;
import com.garrivik.command.NetInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Hashtable;

public class DataProvider {

	private String mCommandType;

	private String mCommamdData;

	protected byte[] mResponseData;

	protected Hashtable<String, String> mResponseHttpHead;

	private boolean mEnableCache;

	/**
	 * Stays null when no external storage root was found, which turns caching off in getData even
	 * if mEnableCache is set.
	 */
	public static String CACHEDIR = null;

	static {
		CACHEDIR = DirectoryBuilder.buildDirectory("/cache/");
	}

	public byte[] getResponseData() {
		return mResponseData;
	}

	public void setEnableCache(boolean aValue) {
		mEnableCache = aValue;
	}

	/**
	 * commandParams[0] is taken as the command type, so at least one parameter must be given or
	 * this throws.
	 */
	public DataProvider(String... commandParams) {
		mCommandType = commandParams[0];
		mCommamdData = CommandBuilder.CreateCommand(commandParams);
	}

	public String getCommandType() {
		return mCommandType;
	}

	public byte[] getData() throws Exception {

		if (mEnableCache && CACHEDIR != null) {
			// The name is the request string's hash, so a hash of -123 gives CACHEDIR +
			// "-123.che"; identical requests reuse one file.
			String fileName = CACHEDIR + mCommamdData.hashCode() + ".che";

			File sFile = new File(fileName);
			// A cache hit returns here without touching mResponseData or mResponseHttpHead, so on
			// a fresh instance both are still null.
			if (sFile.exists()) {
				FileInputStream inputStream = new FileInputStream(fileName);
				byte[] buffer = new byte[(int) sFile.length()];
				inputStream.read(buffer);
				inputStream.close();
				return buffer;
			}
		}

		NetInterface netDataInterface;
		// The listed command types get true as NetInterface's third argument; every other type
		// gets false.
		if (mCommandType.equals("editUserInfo")
				|| mCommandType.equals("noticeList")
				|| mCommandType.equals("toplineData")
				|| mCommandType.equals("collectQuery")
				|| mCommandType.equals("userDynList")
				|| mCommandType.equals("proveSubmit")
				|| mCommandType.equals("collectSubmit")
				|| mCommandType.equals("collectCancel")
				|| mCommandType.equals("noticeDetail")
				|| mCommandType.equals("videoDetail")
				|| mCommandType.equals("noticeReply")
				|| mCommandType.equals("videoReply")
				|| mCommandType.equals("zoneCategory")
				|| mCommandType.equals("zonePostList")
				|| mCommandType.equals("zoneMyPostList")
				|| mCommandType.equals("zonePost")
				|| mCommandType.equals("zonePostDetail")
				|| mCommandType.equals("zoneReplyList")
				|| mCommandType.equals("zoneReply")
				|| mCommandType.equals("zoneProve")
				|| mCommandType.equals("docuCategory")
				|| mCommandType.equals("docuPostList")
				|| mCommandType.equals("docuDetail")
				|| mCommandType.equals("docuReplyList")
				|| mCommandType.equals("docuReply")
				|| mCommandType.equals("registerUser")
				|| mCommandType.equals("loginUser")
				|| mCommandType.equals("thirdLoginUser")
				|| mCommandType.equals("changePassword")
				|| mCommandType.equals("liveList")
				|| mCommandType.equals("liveDetail")
				|| mCommandType.equals("liveReply")
				|| mCommandType.equals("liveReplyMore")
				|| mCommandType.equals("locationCategory")
				|| mCommandType.equals("videoCategory")
				|| mCommandType.equals("videoElement")
				|| mCommandType.equals("scoreInfo")
				|| mCommandType.equals("scoreAdd")
				|| mCommandType.equals("zoneChildReply")
				|| mCommandType.equals("zoneChildReplyList")
				|| mCommandType.equals("equiTopCategory")
				|| mCommandType.equals("equiCategory")
				|| mCommandType.equals("equiElement")
				|| mCommandType.equals("equiDetail")
				|| mCommandType.equals("equiReply")
				|| mCommandType.equals("equiReplyMore")) {
			netDataInterface = new NetInterface(mCommamdData,
					CommandBuilder.GetDataType(mCommandType), true);
		} else {
			netDataInterface = new NetInterface(mCommamdData,
					CommandBuilder.GetDataType(mCommandType), false);
		}

		mResponseData = netDataInterface.getData();
		mResponseHttpHead = netDataInterface.mInvoke.getResponseHttpHead();
		// Only a "statuscode" of exactly "0000" stores the body; a missing header gives null and
		// nothing is cached.
		String statusCode = mResponseHttpHead.get("statuscode");
		if ("0000".equals(statusCode)) {
			if (mEnableCache && CACHEDIR != null) {
				String fileName = CACHEDIR + mCommamdData.hashCode() + ".che";

				File sFile = new File(fileName);
				FileOutputStream outputStream = new FileOutputStream(sFile);
				outputStream.write(mResponseData);
				outputStream.close();
			}
		}

		return mResponseData;
	}
}
