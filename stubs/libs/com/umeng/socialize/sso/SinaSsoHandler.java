// Stand-in for the Umeng social SDK's SinaSsoHandler (Sina Weibo single sign-on): holds nothing.
package com.umeng.socialize.sso;

public class SinaSsoHandler {
}
