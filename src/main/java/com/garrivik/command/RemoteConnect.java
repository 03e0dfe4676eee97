/*
 * Keeps, in static fields, the API host and port plus three share-link strings, each starting from
 * a built-in default that its setter can overwrite at run time. Every getter returns whatever was
 * set last, so all callers in the process see the same values. NetInterface reads the host and
 * port from here for its local requests.
 */
package com.garrivik.command;

public class RemoteConnect {
	/**
	 * Never assigned; every member here is static.
	 */
	private static RemoteConnect s;

	private static String host = "api.appserver.example";
	private static String port = "80";
	private static String commShareURL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.garrivik.wangxing&g_f=994479";
	private static String weixShareURL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.garrivik.wangxing&g_f=994479";
	private static String infoShareBase = "http://api.appserver.example";

	/**
	 * Has no effect on NetInterface objects that already exist, because they copied the host when
	 * they were created.
	 */
	public static void setHost(String hostA) {
		host = hostA;
	}

	public static void setPort(String portA) {
		port = portA;
	}

	public static void setCommShare(String URL) {
		commShareURL = URL;
	}
	
	public static void setWeixShare(String URL){
		weixShareURL = URL;
	}
	
	public static void setInfoShareBase(String URL){
		infoShareBase = URL;
	}

	public static String getHost() {
		return host;
	}

	public static String getPort() {
		return port;
	}

	public static String getCommShare() {
		return commShareURL;
	}
	
	public static String getWeixShare() {
		return weixShareURL;
	}
	
	public static String getInfoShareBase() {
		return infoShareBase;
	}


}
