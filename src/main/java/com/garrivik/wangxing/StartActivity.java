/*
 * Shows the start screen while UpdateManager looks up the server connection settings, then opens
 * the main screen. onCreate reads the stored userId and asks for the connection URL.
 * checkGetURLCompleted applies the reply to RemoteConnect and stores it, or falls back to stored
 * values. It then copies push-related launch extras into LocApplication, starts SetMainActivity
 * and finishes. The remaining callbacks are empty.
 */
package com.garrivik.wangxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garrivik.command.RemoteConnect;
import com.garrivik.util.PreferencesUtils;
import com.garrivik.util.UpdateManager;
import com.umeng.message.PushAgent;

import java.util.Set;

public class StartActivity extends Activity{

	UpdateManager updateMan;
	long delay=1*1000;
	String uId = "0";
	UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback() {

		@Override
		public void downloadProgressChanged(int progress) {

		}

		@Override
		public void downloadCanceled() {

		}

		@Override
		public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {

		}

		@Override
		public void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo) {

		};

		@Override
		public void checkGetURLCompleted(String URL, String port, String commShareURL,
				String weixShareURL, String infoShareBase) {

			// Host and port are taken only as a pair. When both are non-null and non-empty, they
			// are applied and saved under "connURL" and "connPort". Otherwise the saved values are
			// applied, defaulting to RemoteConnect's current host and port.
			if(URL !=null && port!=null &&!URL.equals("") && !port.equals("")){
				RemoteConnect.setHost(URL);
				RemoteConnect.setPort(port);
				PreferencesUtils.addConfigInfo(StartActivity.this, "connURL", URL);
				PreferencesUtils.addConfigInfo(StartActivity.this, "connPort", port);
			}else{
				String connURL =PreferencesUtils.getPreferenString(StartActivity.this, "connURL",  RemoteConnect.getHost());
				String connPort = PreferencesUtils.getPreferenString(StartActivity.this,"connPort", RemoteConnect.getPort());
				RemoteConnect.setHost(connURL);
				RemoteConnect.setPort(connPort);
			}
			
			// The three share URLs are handled as a group: if any one is null or empty, all three
			// come from preferences, defaulting to RemoteConnect's current values.
			if(commShareURL !=null && weixShareURL!=null && infoShareBase!= null
					&&!commShareURL.equals("") && !weixShareURL.equals("") && !infoShareBase.equals("")){
				RemoteConnect.setCommShare(commShareURL);
				RemoteConnect.setWeixShare(weixShareURL);
				RemoteConnect.setInfoShareBase(infoShareBase);
				PreferencesUtils.addConfigInfo(StartActivity.this, "commShareURL", commShareURL);
				PreferencesUtils.addConfigInfo(StartActivity.this, "weixShareURL", weixShareURL);
				PreferencesUtils.addConfigInfo(StartActivity.this, "infoShareBase", infoShareBase);
			}else{
				String tempCommShareURL = PreferencesUtils.getPreferenString(StartActivity.this, "commShareURL", RemoteConnect.getCommShare());
				String tempWeixShareURL = PreferencesUtils.getPreferenString(StartActivity.this, "weixShareURL", RemoteConnect.getWeixShare());
				String tempInfoShareBase = PreferencesUtils.getPreferenString(StartActivity.this, "infoShareBase", RemoteConnect.getInfoShareBase());
				RemoteConnect.setCommShare(tempCommShareURL);
				RemoteConnect.setWeixShare(tempWeixShareURL);
				RemoteConnect.setInfoShareBase(tempInfoShareBase);
			}
			
			Log.i("connectURL", RemoteConnect.getHost());
			Log.i("connectPORT", RemoteConnect.getPort());
			Log.i("commShareURL", RemoteConnect.getCommShare());
			Log.i("weixShareURL", RemoteConnect.getWeixShare());
			Log.i("infoShareBase", RemoteConnect.getInfoShareBase());
			// Extras from the launching intent, such as a push notification. Keys are matched
			// ignoring case, so "msgtype" also fills pushMsgType.
			Bundle bun = StartActivity.this.getIntent().getExtras();
            
			if (bun != null) {
			        Set<String> keySet = bun.keySet();
            
			        for (String key : keySet) {
		                if(key.equalsIgnoreCase("MsgType")){
                        ((LocApplication)StartActivity.this.getApplication()).pushMsgType = bun.getString(key);

                    }
		                if(key.equalsIgnoreCase("LinkId")){
                      ((LocApplication)StartActivity.this.getApplication()).pushLinkId = bun.getString(key);
                  }
		                if(key.equalsIgnoreCase("Hint")){
		                               ((LocApplication)StartActivity.this.getApplication()).pushHint = bun.getString(key); 
		                       }
		                if(key.equalsIgnoreCase("Logo")){
		                   ((LocApplication)StartActivity.this.getApplication()).pushLogo = bun.getString(key);  
		             	 }
			      }
	
			}
			
		
			
			// The main screen opens only from this callback, so the start screen stays up until
			// UpdateManager reports the connection lookup.
			Intent intent = new Intent(StartActivity.this, SetMainActivity.class);
		
			StartActivity.this.startActivity(intent);
			
			StartActivity.this.finish();

		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.start);
		
		uId = PreferencesUtils.getPreferenString(StartActivity.this, "userId", "0");
		updateMan = new UpdateManager(StartActivity.this, appUpdateCb);
		// Its result arrives in appUpdateCb.checkGetURLCompleted, which drives the rest of
		// startup.
		updateMan.checkConnectURL();
	    PushAgent.getInstance(this).onAppStart();
		
	}


}
