/*
 * Sets up and runs a single HTTP request through an HttpInvoke, choosing server, path and body
 * from the constructor arguments, and getData then sends it and returns the response bytes. The
 * static fields IS_WIFI, PROXYHOST and PROXYPORT are shared by every instance. Init fills them
 * from a Context, so it should run before instances are built if a carrier proxy is to be used.
 * The local host and port are copied from RemoteConnect when each instance is created.
 */
package com.garrivik.command;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.garrivik.net.HttpInvoke;

public class NetInterface {
	public static  boolean IS_WIFI = false;//是否连接wifi
	//本地代理
	public static  String PROXYHOST = null;
	public static  String PROXYPORT = null;
	//服务器
	public static  final String HOST = "www.appserver.example";
	public static  final String PORT = "80";
	public static  final String URL = "/action/mod-android";
	
	//本地
	public String HOSTLOCAL = RemoteConnect.getHost();
	public String PORTLOCAL = RemoteConnect.getPort();
	public static  final String URLLOCAL = "/action/mod-android";
	public HttpInvoke mInvoke = new HttpInvoke();
	/**
	 * 构建URL
	 * 
	 * @param aPostData
	 *            全部Post数据
	 * @param aDataType
	 *            用于区分是post还是get.get除了这个数据是参数以外，其它都是post
	 * @isLocal 用于区分是用线上地址还是用本地地址
	 */
	public NetInterface(String aPostData, String aDataType, boolean isLocal) {
		if(isLocal){
			mInvoke.setHost(HOSTLOCAL);
			mInvoke.setPort(PORTLOCAL);
		}else{
			mInvoke.setHost(HOST);
			mInvoke.setPort(PORT);
		}

		try {
			// For "get", the whole aPostData is turned into UTF-8 bytes and passed to urlEncode
			// together with a set of separator characters, and the result becomes the request URL.
			// No body is set.
			if (aDataType.equals("get")) {
				String sUrl = mInvoke.urlEncode(aPostData.getBytes("utf-8"),
						false, new char[] { '/', '.', '?', '@', '&', '=' });
				
				mInvoke.setUrl(sUrl);
			} else {
				if(isLocal){
					mInvoke.setUrl(URLLOCAL);
				}else{
					mInvoke.setUrl(URL);
				}
				
				
				// In the post branch the fixed path is used and aPostData becomes the body. Here
				// getBytes() uses the platform default charset, whereas the get branch asks for
				// UTF-8.
				mInvoke.setPostData(aPostData.getBytes());
				Log.i("postData", aPostData);
			}
			// A proxy is applied only when the last Init call found one in the preferred APN;
			// otherwise the request goes straight to the host.
			if(PROXYHOST!=null){
				mInvoke.setProxyHost(PROXYHOST);
				mInvoke.setProxyPort(PROXYPORT);
			}
			
		} catch (Exception e) {

		}
	}

	/**
	 * Calls invoke, then close, then returns whatever getResponseData holds. Exceptions from these
	 * calls reach the caller.
	 */
	public byte[] getData() throws Exception {
		mInvoke.invoke();
		mInvoke.close();
		return mInvoke.getResponseData();

	}
	
	/**
	 * 判断是否是wifi
	 * @param aContext
	 * @return
	 */
	public static boolean isWiFiActive(Context aContext) {  
        ConnectivityManager connectivity = (ConnectivityManager)   
                aContext.getSystemService(Context.CONNECTIVITY_SERVICE);  
        if (connectivity != null) {  
            NetworkInfo[] info = connectivity.getAllNetworkInfo();  
            if (info != null) {  
                for (NetworkInfo ni : info) {  
                	// The first network whose type name is exactly "WIFI" and that is connected
                	// makes the result true; a missing service or network list gives false.
                	if (ni.getTypeName().equals("WIFI") && ni.isConnected()){
                		 return true;
                	}
                    	
                }  
            }  
        }  
        return false;  
    }
	
	/**
	 * Clears the proxy values on every call, so switching to Wi-Fi later removes a proxy found
	 * earlier.
	 */
	public static void Init(Context aContext){
		IS_WIFI = isWiFiActive(aContext);
		PROXYHOST = null;
		PROXYPORT = null;
		if(!IS_WIFI){
			ContentResolver contentResolver = aContext.getContentResolver();
			// Only the first row of the preferred-APN query is read, and its proxy and port
			// columns are stored as they are.
			Cursor cursor = contentResolver.query(Uri.parse("content://telephony/carriers/preferapn"), null, null, null, null);
			if (cursor == null) return;
			if (cursor.moveToNext()){
			    PROXYHOST = cursor.getString(cursor.getColumnIndex("proxy"));
			    PROXYPORT = cursor.getString(cursor.getColumnIndex("port"));
			}
			cursor.close();
		}
	}
}
