/*
 * Walks the equipment tab from its category list to a sub-category's items, more items and an
 * item's detail, and checks the load-more footer, under Robolectric against AppRule's stub server.
 * The tab hosts the category screen as an embedded activity reached through its
 * LocalActivityManager; each later screen is built from the intent the one before started. Row
 * counts come from the adapter wrapped inside the list's HeaderViewListAdapter, so the footer row
 * is not counted.
 */
package com.garrivik.wangxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.garrivik.stubserver.Store;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** 装备 tab (J16): categories → a sub-category's items, more → an item's detail. */
@RunWith(RobolectricTestRunner.class)
public class EquiJobsTest {
	@Rule public AppRule app = new AppRule();

	@Test
	public void categoriesItemsMoreAndDetail() {
		EquiActivity tab = Robolectric.buildActivity(EquiActivity.class).setup().get();
		// The category screen runs inside the tab host, so it is taken from the local activity
		// manager rather than built.
		EquiCateActivity cates = (EquiCateActivity) tab.getLocalActivityManager().getCurrentActivity();
		AppRule.waitFor(() -> cates.cateList.size() == 3);
		ListView cateList = cates.equiCateLV;
		// Each category row holds a grid of its sub-categories; the first cell of the first row is
		// the one the trailing comment names.
		GridView children = (GridView) NewsJobsTest.row(cateList, 0).findViewById(R.id.userGridView);
		children.performItemClick(null, 0, 0); // 球拍 → 进攻拍
		EquiListActivity items = Robolectric.buildActivity(EquiListActivity.class,
				shadowOf(cates).getNextStartedActivity()).setup().get();
		assertTrue(AppRule.texts(items.getWindow().getDecorView()).contains("进攻拍"));
		ListView list = (ListView) items.findViewById(R.id.equi_list);
		// Ten items and no footer are the first page; scrolling to the bottom brings the rest, 14
		// in all.
		AppRule.waitFor(() -> rows(list) == 10 && list.getFooterViewsCount() == 0);
		NewsJobsTest.scrollToBottom(list);
		AppRule.waitFor(() -> rows(list) == 14 && list.getFooterViewsCount() == 0);
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(items).getNextStartedActivity();
		// The first row is item 14, so its id is what the detail receives.
		assertEquals("14", open.getStringExtra("postId"));

		ActivityController<NoticeDetailActivity> c = detail(open);
		NoticeDetailActivity d = c.get();
		assertTrue(AppRule.texts(d.getWindow().getDecorView()).contains("进攻型球拍 14号"));
		assertEquals(app.server.base() + "/action/mod-android/equiDetailM.action?postId=14&hideFlag=1",
				shadowOf(d.detailContentWb).getLastLoadedUrl());
		// The like is checked in the store, through item 14's prove count.
		d.findViewById(R.id.ll_prove).performClick();
		AppRule.waitFor(() -> app.server.store().item(Store.Kind.EQUI, 14).proveCount == 3);
		d.findViewById(R.id.ll_prove).performClick();
		AppRule.waitFor(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		d.findViewById(R.id.collect_btn).performClick();
		AppRule.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// logged in from the login screen its 评论 opens, the comment is the user's
		AppRule.logInFromDetail(c, "liming@example.com", "123456");
		d.findViewById(R.id.reply_btn_main).performClick();
		// Spaces alone count as empty and get the same refusal as no text.
		d.replyContentView.setText("  ");
		d.findViewById(R.id.reply_btn).performClick();
		assertEquals("回复内容不能为空!", ShadowToast.getTextOfLatestToast());
		d.replyContentView.setText("手感不错");
		d.findViewById(R.id.reply_btn).performClick();
		AppRule.waitFor(() -> "评论成功!".equals(ShadowToast.getTextOfLatestToast()));
		// reopened, the reply list comes from the server
		NoticeDetailActivity again = detail(open).get();
		assertEquals(1, again.replyList.size());
		assertEquals("手感不错", again.replyList.get(0).get("replyContent"));
		assertEquals("李明", again.replyList.get(0).get("userName"));
	}

	/**
	 * Returns only after the detail's footer is gone, that is, after its first reply load has
	 * ended.
	 */
	private static ActivityController<NoticeDetailActivity> detail(Intent open) {
		ActivityController<NoticeDetailActivity> c = Robolectric.buildActivity(NoticeDetailActivity.class, open).setup();
		AppRule.waitFor(() -> c.get().footView == null);
		return c;
	}

	private static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void aTapOnTheLoadingFooterOpensNothing() {
		HashMap<String, Object> cate = new HashMap<>();
		cate.put("CATE_ID", "11");
		cate.put("CATE_NAME", "进攻拍");
		EquiListActivity items = Robolectric.buildActivity(EquiListActivity.class, new Intent().putExtra("CATE_ITEM", cate)).setup().get();
		ListView list = (ListView) items.findViewById(R.id.equi_list);
		AppRule.waitFor(() -> rows(list) == 10 && list.getFooterViewsCount() == 0);
		NewsJobsTest.scrollToBottom(list);
		// the next page is on its way: the footer row is the last one
		assertEquals(1, list.getFooterViewsCount());
		// Position rows(list) is the first after the data rows, the footer; tapping it starts
		// nothing and the page still arrives.
		list.performItemClick(null, rows(list), 0);
		assertNull(shadowOf(items).getNextStartedActivity());
		AppRule.waitFor(() -> rows(list) == 14 && list.getFooterViewsCount() == 0);
	}
}
