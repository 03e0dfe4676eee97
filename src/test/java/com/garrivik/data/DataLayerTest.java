package com.garrivik.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Message;

import com.garrivik.command.RemoteConnect;
import com.garrivik.stubserver.Store;
import com.garrivik.tree.TreeNodes;
import com.garrivik.wangxing.AppRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DataWrap → CommandBuilder → NetInterface/HttpInvoke → TreeNodes over real requests to the stub server. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	@Rule
	public AppRule app = new AppRule();

	/** Runs one request as the screens do and returns the message their listener gets. */
	private static Message call(String... command) {
		return call(new DataWrap(command));
	}

	private static Message call(DataWrap wrap) {
		Message[] got = new Message[1];
		// A copy is kept, so the test does not hold on to the message instance handed to the
		// listener.
		wrap.setOnMessageHandlerListener((sender, msg) -> got[0] = Message.obtain(msg));
		// The number passed to obtain must come back as arg1 of the reply.
		wrap.obtain(7);
		AppRule.waitFor(() -> got[0] != null);
		assertEquals(7, got[0].arg1);
		return got[0];
	}

	@Test
	public void replyParsedIntoTreeWithDottedPaths() {
		Store.Item n = app.server.store().item(Store.Kind.NOTICE, 4);
		n.title = "网前搓球 & 勾对角 <进阶>";
		// With no comments on notice 4, replyList has no children, which the null check on
		// replyList.reply below relies on.
		app.server.store().comments.removeIf(c -> c.kind == Store.Kind.NOTICE && c.targetId == 4);
		Message m = call("noticeDetail", "4");
		assertEquals(DataWrap.DATA_OK, m.what);
		TreeNodes nodes = ((DataWrap) m.obj).getDataNodes();
		assertEquals("4", nodes.getTreeNode("action.notice.postId"));
		assertNotNull(nodes.returnTreeNode("action.notice.replyList"));
		// a path through a node without children resolves to nothing, not to that node
		assertNull(nodes.returnTreeNode("action.notice.replyList.reply"));
		assertNull(nodes.getTreeNode("action.result.code"));
		assertNull(nodes.getTreeNode("action.nothing.title"));
		// text with entity references keeps every piece
		assertEquals("网前搓球 & 勾对角 <进阶>", nodes.getTreeNode("action.notice.title"));
	}

	@Test
	public void resultCodesBecomeMessageKinds() throws Exception {
		// a GET with Chinese text in its query reaches the server and comes back whole
		Message ok = call("registerUser", "xiaohong@example.com", "secret", "小红", "imei1");
		assertEquals(DataWrap.DATA_OK, ok.what);
		assertEquals("小红", ((DataWrap) ok.obj).getDataNodes().getTreeNode("action.userInfo.uName"));
		// Registering an e-mail that is already taken gives DATA_MY2.
		assertEquals(DataWrap.DATA_MY2, call("registerUser", "xiaohong@example.com", "x", "小红", "imei1").what);
		Message error = call("noticeDetail", "9999");
		assertEquals(DataWrap.DATA_ERROR, error.what);
		assertEquals("2", ((DataWrap) error.obj).getStatus());
		// The port of a socket opened and closed at once has nothing listening, so the next
		// request ends in DATA_EXCEPTION.
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			RemoteConnect.setPort(String.valueOf(s.getLocalPort()));
		}
		assertEquals(DataWrap.DATA_EXCEPTION, call("noticeDetail", "4").what);
	}

	@Test
	public void cachedReplyServedWhenTheCacheIsOn() {
		String dir = DataProvider.CACHEDIR;
		// CACHEDIR is static. It is pointed at the app's cache folder here and restored in finally
		// so other tests are unaffected.
		DataProvider.CACHEDIR = RuntimeEnvironment.getApplication().getCacheDir() + "/";
		try {
			// the first reply is stored (its statuscode header read), the second request reads it back
			DataWrap first = new DataWrap("noticeDetail", "4");
			first.setEnableCache(true);
			assertEquals(DataWrap.DATA_OK, call(first).what);
			String title = app.server.store().item(Store.Kind.NOTICE, 4).title;
			// The server's title changes after the first reply. Getting the old title back shows
			// the second reply came from the cache.
			app.server.store().item(Store.Kind.NOTICE, 4).title = "新标题";
			DataWrap again = new DataWrap("noticeDetail", "4");
			again.setEnableCache(true);
			Message m = call(again);
			assertEquals(DataWrap.DATA_OK, m.what);
			assertEquals(title, ((DataWrap) m.obj).getDataNodes().getTreeNode("action.notice.title"));
		} finally {
			DataProvider.CACHEDIR = dir;
		}
	}
}
