/*
 * Empty subclass reusing Umeng's WXCallbackActivity as the WeChat callback activity.
 */
package com.garrivik.wangxing.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
