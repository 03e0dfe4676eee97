/*
 * Builds a small folder tree in Robolectric's external storage and drives FileActivity through it
 * by taps, checking the names listed at each level and the path returned on a pick. Row texts are
 * read after a forced layout, since a list creates rows only once measured and laid out.
 */
package com.garrivik.wangxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.garrivik.file.FileActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J35 FileActivity: browse storage and return the chosen file's path. */
@RunWith(RobolectricTestRunner.class)
public class FilePickJobsTest {
	/**
	 * Measuring and laying out at 480 by 2000 pixels creates rows for every entry; newlines become
	 * commas for comparison.
	 */
	private static String names(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return AppRule.texts(list).replace('\n', ',');
	}

	@Test
	public void browseIntoAFolderAndPickAFile() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File docs = new File(root, "docs");
		// The hidden folder beside docs must not be listed.
		assertTrue(docs.mkdirs() && new File(root, ".hidden").mkdirs());
		assertTrue(new File(docs, "b.jpg").createNewFile() && new File(docs, "a.txt").createNewFile()
				&& new File(docs, "c.bin").createNewFile());

		FileActivity pick = Robolectric.buildActivity(FileActivity.class).setup().get();
		ListView list = (ListView) pick.findViewById(R.id.listView1);
		assertEquals("...,docs,", names(list));
		list.performItemClick(null, 1, 0);
		// Inside docs the up entry comes first, then a.txt and b.jpg in name order; c.bin is not
		// listed.
		assertEquals("...,a.txt,b.jpg,", names(list));
		// Position 0, the up entry, returns to the root.
		list.performItemClick(null, 0, 0);
		assertEquals("...,docs,", names(list));
		list.performItemClick(null, 1, 0);
		list.performItemClick(null, 2, 0);
		assertTrue(pick.isFinishing());
		// Result code 1 and the path in the url extra are what the calling screen receives.
		assertEquals(1, shadowOf(pick).getResultCode());
		assertEquals(new File(docs, "b.jpg").getPath(), shadowOf(pick).getResultIntent().getStringExtra("url"));
	}
}
