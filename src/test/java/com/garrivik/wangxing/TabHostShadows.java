package com.garrivik.wangxing;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part of TabActivity under Robolectric: the real TabHost, and tab activities started
 * through Robolectric (its own shadows only record the tab specs and never start a tab's activity).
 */
public class TabHostShadows {
	/**
	 * These empty shadows let the framework's own TabHost, TabSpec and group code run, instead of
	 * Robolectric's recording shadows.
	 */
	@Implements(TabHost.class) public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {}
	@Implements(TabHost.TabSpec.class) public static class RealTabSpec {}
	@Implements(TabActivity.class) public static class RealTabActivity extends org.robolectric.shadows.ShadowActivity {}
	@Implements(ActivityGroup.class) public static class RealActivityGroup extends org.robolectric.shadows.ShadowActivity {}

	@Implements(LocalActivityManager.class)
	public static class HostedActivities {
		private final Map<String, Activity> started = new HashMap<>();
		private String currentId;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			// One activity per tab id: switching back to a tab reuses the activity made for it, so
			// its state is kept.
			Activity a = started.get(id);
			if (a == null) {
				// not made visible: the TabHost adds the decor view to its content itself
				a = Robolectric.buildActivity(classOf(intent), intent).create().start().postCreate(null).resume().get();
				started.put(id, a);
			}
			// The last started id becomes the current tab, and getCurrentActivity reports that
			// tab.
			currentId = id;
			return a.getWindow();
		}

		@SuppressWarnings("unchecked")
		private static Class<? extends Activity> classOf(Intent intent) {
			try {
				// The intent must name an explicit component; an intent without one fails here.
				return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}

		@Implementation protected Activity getActivity(String id) { return started.get(id); }
		/**
		 * Returns null before any tab has been started.
		 */
		@Implementation protected Activity getCurrentActivity() { return started.get(currentId); }
		@Implementation protected String getCurrentId() { return currentId; }
	}
}
