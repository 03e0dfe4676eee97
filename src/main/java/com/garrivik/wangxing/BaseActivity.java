/*
 * Requires two back presses within 2000 ms to finish the activity; other keys get the default
 * handling.
 */
package com.garrivik.wangxing;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Toast;

public class BaseActivity extends Activity{
    private long exitTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(KeyEvent.KEYCODE_BACK == keyCode){
    		// Example: presses at t and t+1500 finish; a press at t+2500 shows the toast again.
    		// Returning true skips the default back action.
    		if ((System.currentTimeMillis()-exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出活乐羽毛球", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
           return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
}
