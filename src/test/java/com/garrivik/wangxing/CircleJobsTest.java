package com.garrivik.wangxing;

import static com.garrivik.wangxing.AppRule.texts;
import static com.garrivik.wangxing.AppRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The circle tab: circles, a circle's posts, reading, liking and replying, writing a post, my posts (J10-J15). */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {
	@Rule public AppRule app = new AppRule();

	@Test
	public void circlesThenPostsLoadMoreAndOfflineFromLocalDb() {
		InfoChangeMainActivity main = Robolectric.buildActivity(InfoChangeMainActivity.class).setup().get();
		InfoChangeActivity circles = (InfoChangeActivity) main.getLocalActivityManager().getCurrentActivity();
		waitFor(() -> circles.list.size() == 4);
		ListView grid = (ListView) circles.findViewById(R.id.inof_change_grid);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(grid).contains("球友交流"));
		shadowOf(grid).performItemClick(0);
		InfoChangeArea2Activity area = open(InfoChangeArea2Activity.class, circles);
		waitFor(() -> area.infoChangeList.size() == 10);
		assertEquals("球友交流", area.titleTV.getText().toString());
		scrollToEnd(area.infoChangeListView);
		waitFor(() -> area.infoChangeList.size() == 12);

		// server down: the circles and the circle's posts come from the local database
		app.server.stop();
		InfoChangeActivity offCircles = Robolectric.buildActivity(InfoChangeActivity.class).setup().get();
		waitFor(() -> offCircles.list.size() == 4);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(offCircles.infoChangeGrid).contains("球友交流"));
		shadowOf(offCircles.infoChangeGrid).performItemClick(0);
		InfoChangeArea2Activity offArea = open(InfoChangeArea2Activity.class, offCircles);
		waitFor(() -> offArea.infoChangeList.size() == 12);
		shadowOf(Looper.getMainLooper()).idle();
		String rows = texts(offArea.infoChangeListView);
		assertTrue(rows, rows.contains("比赛心理的心得") && rows.contains("发球要点的心得"));
	}

	static <T extends Activity> T open(Class<T> c, Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(c, next).setup().get();
	}

	static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
