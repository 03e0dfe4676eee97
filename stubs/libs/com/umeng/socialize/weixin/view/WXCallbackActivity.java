// Stand-in for the Umeng social SDK's WXCallbackActivity: the plain Activity that wxapi.WXEntryActivity extends.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
