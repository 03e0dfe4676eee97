/*
 * Performs one HTTP request over HttpURLConnection and collects the response headers and bytes,
 * with static URL splitting and encoding helpers. The caller sets host, port and path (often from
 * parseUrl), plus optional proxy, headers and post data, then calls invoke(). invoke() runs run()
 * on a worker thread (doconnect, send, then read, which follows 301/302 redirects) and, if
 * enabled, a WatchThread that raises a timeout once m_startTime is older than m_timeout. invoke
 * waits on s_LOCK until a flag is set, throws on failure or timeout, and otherwise leaves the body
 * in getResponseData.
 */
package com.garrivik.net;

import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/** Http请求 */
public class HttpInvoke implements Runnable {

	/** URLEncode */
	public static String urlEncode(byte[] data, boolean all, char[] ExceptChar) {
		// With all false, letters, digits, & % / = . ? - + _ and any ExceptChar pass and a space
		// becomes %20; with all true only letters and digits pass. Everything else, including
		// every byte from 0x80 up, becomes % plus lowercase hex, e.g. "a b#" gives "a%20b%23" when
		// all is false.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			// The mask reads the byte as unsigned, so -61 becomes 195 (hex c3) rather than a
			// negative value.
			int c = data[i] & 0xFF;
			if (c < 0x80) {
				if (!all) {
					boolean isExceptChar = false;
					if (ExceptChar != null) {
						for (int j = 0; j < ExceptChar.length; j++) {
							if (c == ExceptChar[j]) {
								isExceptChar = true;
								break;
							}
						}
					}
					if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '&' || c == '%' || c == '/' || c == '=' || c == '.' || c == '?' || c == '-' || c == '+' || c == '_' || isExceptChar) {
						sb.append((char) data[i]);
					} else if (c == ' ') {
						sb.append("%20");
					} else {
						sb.append('%');
						String s = Integer.toHexString(c);
						// Pads to two digits: a newline (0x0a) gives hex "a" and is written as
						// %0a.
						if (s.length() != 1) {
							sb.append(s);
						} else {
							sb.append('0');
							sb.append(s);
						}
					}
				} else {
					if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
						sb.append((char) data[i]);
					} else {
						sb.append('%');
						String s = Integer.toHexString(c);
						if (s.length() != 1) {
							sb.append(s);
						} else {
							sb.append('0');
							sb.append(s);
						}
					}
				}
			} else {
				sb.append('%');
				String s = Integer.toHexString(c);
				if (s.length() != 1) {
					sb.append(s);
				} else {
					sb.append('0');
					sb.append(s);
				}
			}
		}
		return sb.toString();
	}

	
	/** 将URL拆分成为 host,port,目录 */
	public static String[] parseUrl(String _url) {
		String url = _url.trim();
		String[] result = new String[] { "", "", "" };
		int idx = url.indexOf("http://");
		if (idx != -1) {
			int idx1 = url.indexOf("/", idx + 7);
			String hostport;
			if (idx1 != -1) {
				hostport = url.substring(idx + 7, idx1);
				result[2] = url.substring(idx1);
			} else {
				hostport = url.substring(idx + 7);
				result[2]="/";
			}
			if (!hostport.equals("")) {
				idx = hostport.indexOf(':');
				if (idx == -1) {
					result[0] = hostport;
					result[1] = "";
				} else {
					result[0] = hostport.substring(0, idx);
					result[1] = hostport.substring(idx + 1);
				}
			}
		} else {
			// An empty input makes charAt(0) throw StringIndexOutOfBoundsException.
			if(_url.charAt(0)=='/') result[2] = url;
			else result[2] = "/" + url;	
		}
		
		return result;
	}

	public void setHost(String _host) {
		m_host = _host;
	}

	public String getHost() {
		return m_host;
	}

	public void setPort(String _port) {
		m_port = _port;
	}

	public String getPort() {
		return m_port;
	}

	public void setProxyHost(String _proxyhost) {
		m_proxyhost = _proxyhost;
	}

	public String getProxyHost() {
		return m_proxyhost;
	}

	public void setProxyPort(String _proxyport) {
		m_proxyport = _proxyport;
	}

	public String getProxyPort() {
		return m_proxyport;
	}

	public void setUrl(String _url) {
		m_url = _url.trim();
	}

	public String getUrl() {
		return m_url;
	}

	public void setPostData(byte[] _postdata) {
		m_postdata = _postdata;
	}

	public byte[] getResponseData() {
		return m_responsedata;
	}

	public Hashtable<String, String> getResponseHttpHead() {
		return m_ResponseHttpHead;
	}

	public Hashtable<String, String> getHttpHeads() {
		return m_httpheads;
	}

	public HttpURLConnection getClient() {
		return m_client;
	}

	/***
	 * 设置是否使用超时
	 * */
	public void setEnableTimeout(boolean aValue) {
		// With false no WatchThread starts and invoke waits until run() finishes, however long
		// that takes.
		m_enableTimeout = aValue;
	}


	/***
	 * 返回HTTPCODE
	 * */
	public int getHttpCode() {
		return m_httpcode;
	}

	public void addHttpHead(String key, String value) {
		// Headers are applied last in doconnect, so one named Host replaces the computed value;
		// Hashtable rejects a null key or value with NullPointerException.
		m_httpheads.put(key, value);
	}

	/** 构造方法 */
	public HttpInvoke() {

	}

	public void connect() throws Exception {

	}

	/** 创建HttpUrlConnection */
	public void doconnect() throws Exception {
		
		SystemClock.sleep(10);
		
		StringBuffer path = new StringBuffer();
		String t_host = m_host;
		String t_port = m_port;
		
		// 如果proxyhost 不为空，使用代理
		if (m_proxyhost != null && !m_proxyhost.equals("")) {
			t_host = m_proxyhost;
			t_port = m_proxyport;
		}

		path.append("http://");
		path.append(t_host);

		if (t_port != null && !t_port.equals("")) {
			path.append(":");
			path.append(t_port);
		}
		path.append(m_url);

		m_client = (HttpURLConnection) new URL(path.toString())
				.openConnection();

		m_client.setDoOutput(m_postdata != null);
		m_client.setDoInput(true);

		if (m_postdata != null) {
			m_client.setRequestMethod("POST");
		} else {
			m_client.setRequestMethod("GET");
		}

		if (m_proxyhost != null) {

			if (!m_port.equals("")) {
				m_client.setRequestProperty("X-Online-Host", m_host + ":"
						+ m_port); // 代理
			} else {
				m_client.setRequestProperty("X-Online-Host", m_host);
			}
		}

		// equals is called on m_port, so it must be non-null here; parseUrl always supplies a
		// string.
		if (!m_port.equals("")) {
			m_client.setRequestProperty("Host", m_host + ":" + m_port);
		} else {
			m_client.setRequestProperty("Host", m_host);
		}

		Enumeration<String> e_key = m_httpheads.keys();

		while (e_key.hasMoreElements()) {
			String key = e_key.nextElement();

			String value = m_httpheads.get(key);

			m_client.setRequestProperty(key, value);
		}

	}

	/** HOST */
	protected String m_host = "";

	/** 端口 */
	protected String m_port = "";

	/** 代理HOST */
	private String m_proxyhost = null;

	/** 代理端口 */
	private String m_proxyport = "4023";

	/** 当前请求地址 */
	protected String m_url;

	/** 请求数据 */
	protected byte[] m_postdata;

	/** 响应数据 */
	protected byte[] m_responsedata;

	/** HttpUrlConnection */
	protected HttpURLConnection m_client;

	/** 响应输入流 */
	protected DataInputStream m_is;

	/** 请求输出流 */
	protected DataOutputStream m_os;

	/**
	 * Set together with m_isInvoked by run() when any step throws; invoke then throws.
	 */
	private boolean m_excaption;
	
	/** 是否查询完成 */
	private boolean m_isInvoked;
	
	/**
	 * Per-instance monitor: invoke waits on it, and run() and WatchThread notify it once a flag is
	 * set.
	 */
	private Object s_LOCK = new Object();
	
	/**
	 * Refreshed by resetStartTime after each request step and each chunk read, so the timeout
	 * limits idle time, not total time.
	 */
	private long m_startTime = 0;
	private long m_endTime = 0;

	/** 超时时间 */
	protected int m_timeout = 6000;
	
	/** 是否使用超时设置 */
	protected boolean m_enableTimeout = true;
	
	/** 是否超时 */
	private boolean m_isTimeout = false;
	
	/** Http请求的的额外头 */
	protected Hashtable<String, String> m_httpheads = new Hashtable<String, String>();

	/** Http响应HEAD */
	protected Hashtable<String, String> m_ResponseHttpHead = new Hashtable<String, String>();
	
	/** 返回的HTTPCODE */
	protected int m_httpcode;

	/** 关闭Client */
	public void close() throws IOException {
		// Each part is checked for null, so close works before connecting or after a partial
		// request.
		if(m_is  != null )
		m_is.close();
		if(m_os != null )
		m_os.close();
		if(m_client  != null)
		m_client.disconnect();
	}

	/** 发送数据 */
	protected void send() throws IOException {
		// Without post data nothing is written and the request stays a GET.
		if (m_postdata == null) {
			return;
		} else {
			m_client.setRequestMethod("POST");
			m_os = new DataOutputStream(m_client.getOutputStream());
			m_os.write(m_postdata);
		}
	}

	protected void read() throws Exception {
		System.setProperty("http.keepAlive", "false");
		// The stream is opened before the status is read; HttpURLConnection throws an IOException
		// here for error statuses such as 404, which run() reports as a failure.
		m_is = new DataInputStream(m_client.getInputStream());
		m_httpcode = m_client.getResponseCode();

		// 302 处理
		if (m_httpcode == HttpURLConnection.HTTP_MOVED_TEMP || m_httpcode == HttpURLConnection.HTTP_MOVED_PERM) {
			// A relative Location such as "/new.png" parses to an empty host, so host and port are
			// kept and only the path changes; each further redirect recurses the same way.
			String value = m_client.getHeaderField("location");
			close();

			String[] parts = parseUrl(value);

			if (!parts[0].equals("")) {
				setHost(parts[0]);
				setPort(parts[1]);
			}
			setUrl(parts[2]);
			doconnect();
			// Restarts the idle clock so the watch thread times the new request from here.
			resetStartTime();
			send();
			read();
		} else {
			readdata();
		}
	}
	
	protected void resetStartTime()
	{
		m_startTime = System.currentTimeMillis();
	}

	/** 读取响应数据 */
	protected void readdata() throws Exception {
		int i = 0;
		String key;
		String value;
		while (true) {
			key = m_client.getHeaderFieldKey(i);
			value = m_client.getHeaderField(i);
			i++;
			// Index 0 is the status line (no key); the fields end where no value is left.
			if (value == null) {
				break;
			}
			if (key != null) {
				// Keys are lowercased so the lookup below finds Content-Length in any case; a
				// repeated key keeps its last value.
				m_ResponseHttpHead.put(key.toLowerCase(), value);
			}
		}

		String sMax = m_ResponseHttpHead.get("content-length");
		// Without a Content-Length, max stays 10 and progress reports the chunk count, which can
		// pass 10; a non-numeric length throws NumberFormatException.
		int max = 10;
		if (sMax != null && !sMax.equals("")) {
			max = Integer.parseInt(sMax);
		}

		int step = 0;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// read may return fewer than three bytes; head is then the count kept, and -1 on an
			// empty body writes nothing.
			byte[] t = new byte[3];
			// A leading UTF-8 BOM (EF BB BF) is dropped. Any other first bytes read are kept.
			int head = m_is.read(t);//把utf8头读出来

			boolean isUtf8Head = false;
			if ((t[0] & 0xFF) != 0xEF || (t[1] & 0xFF) != 0xBB 
					|| (t[2] & 0xFF) != 0xBF) {
				if (head > 0) baos.write(t, 0, head);//不是utf8头
			}
			else
			{
				isUtf8Head = true;
			}

			// Each chunk is copied out at once, so the buffer is only scratch space; index walks
			// forward and wraps to 0 at the end.
			int index = 0;
			int len = 0;
			int buffer_size = 4096;
			int total = 0;

			byte[] buffer = new byte[buffer_size];

			while (true) {
				len = m_is.read(buffer, index, buffer_size - index);
				
				resetStartTime();//每次此网络,都将启动时间刷新
				
				
				
				if (len < 0)
					break;

				baos.write(buffer, index, len);

				index += len;
				total += len;
				
				if (sMax != null && !sMax.equals("")) {
					// The BOM bytes are not counted in total, so 3 comes off max: a length of 1003
					// with a BOM reports progress up to 1000.
					doOnProgress(isUtf8Head?max-3:max, total);
				} else {
					step++;
					doOnProgress(max, step);
				}

				if (index >= buffer_size) {
					index = 0;
				}
			}

			doOnProgress(max, max);
			m_responsedata = baos.toByteArray();
		} finally {
			baos.close();
		}

	}

	/** 取HttpUrlConnection 头KEY */
	public String getHeaderFieldKey(int _idx) {
		return m_client.getHeaderFieldKey(_idx);
	}

	/** 取HttpUrlConnection 头VALUE */
	public String getHeaderField(int _idx) {
		return m_client.getHeaderField(_idx);
	}

	/**
	 * Same steps as run() on the calling thread, with no watch thread and no flags; exceptions
	 * reach the caller directly.
	 */
	public void invoke1() throws Exception {
		doconnect();
		send();
		read();
	}

	public class WatchThread implements Runnable
	{
		public void run()
		{
			try
			{
				/***
				 * 请求未完成时循环检测
				 */
				while(!m_isInvoked) 
				{
					// e.g. with m_timeout 6000 and the last reset at 1000 ms, a sample at 7040 ms
					// gives 6040, which exceeds 6000 and raises the timeout.
					m_endTime = System.currentTimeMillis();
					
					//超时检测
					if(m_endTime-m_startTime>m_timeout)
					{
						// The flag is set before the notify so invoke sees it on waking; the
						// request thread is not stopped and runs on by itself.
						m_isTimeout = true;	
							
						synchronized (s_LOCK) {
							s_LOCK.notify(); 
							break;
						}
					}
					else
					{
						// Polls every 40 ms, so a timeout is noticed up to about 40 ms after the
						// limit.
						Thread.sleep(40);
					}
				}
				
			}
			catch(Exception e)
			{
				
			}
		}
	}


	public void invoke() throws Exception {
		this.resetStartTime();
		m_excaption = false;
		m_isInvoked = false;
		m_isTimeout = false;
		
		new Thread(this).start();	
		
		/** 如果使用超时,启动超时线程  */
		if(m_enableTimeout)
		new Thread(new WatchThread()).start();
		
		while(true)
		{
			synchronized (s_LOCK) {
				try 
				{
					// Wake-ups without any flag set go back to waiting. A request that ended before
					// this point is not waited for (its notify has already been sent).
					if (!(m_isInvoked || m_isTimeout || m_excaption))
					s_LOCK.wait();
					
					/** 如果超时或调用完成,则退出 */ 
					if(m_isInvoked || m_isTimeout || m_excaption)
					{
						break;
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		if(m_excaption)
		{
			// Failure and timeout both throw an Exception with an empty message, so callers such
			// as ImageCache handle them alike.
			throw new Exception("");
		}
		
		if(m_isTimeout)
		{
			throw new Exception("");
		}
		
	}

	public void run() {
		try {
			doconnect();
			// Each step restarts the idle clock, giving connect, send and read their own timeout
			// window.
			this.resetStartTime();
			send();
			this.resetStartTime();
			read();
			
			m_isInvoked = true; 
			
			synchronized (s_LOCK) {
				s_LOCK.notify(); 
			}
		} catch (Exception e) {				
			e.printStackTrace();
			
			// Both flags are set under the lock, so invoke never wakes to see m_isInvoked without
			// m_excaption on this path.
			synchronized (s_LOCK) {
				m_isInvoked = true;
				m_excaption = true;
				s_LOCK.notify(); 
			}
		}
	}

	/** 进行的时候触发 */
	protected void doOnProgress(long _max, long _value) {

	}

}
