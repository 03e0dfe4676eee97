package com.garrivik.wangxing;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;

import com.garrivik.stubserver.Store;

/** Test helper: pictures served at URLs without a dot, and waiting for a row to show its picture. */
final class Pictures {
	private Pictures() {
	}

	/** A picture the stub serves at a URL with no dot in it: its host is named, not numbered. */
	static String noDot(AppRule app, String name) {
		Store.Picture p = new Store.Picture();
		p.name = name;
		app.server.store().pictures.put(name, p);
		return "http://localhost:" + app.server.port() + "/img/" + name;
	}

	/** The view shows a bitmap it was given (downloaded or cached), not a resource. */
	static boolean shown(ImageView v) {
		Drawable d = v.getDrawable();
		// A drawable inflated from a resource records a positive resource id. A bitmap built from
		// a file or from downloaded bytes records none, so only a loaded picture passes.
		return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() <= 0;
	}

	/**
	 * Binds row pos until its picture under id shows, binding it afresh each second: rows bound together share
	 * one cache file, and a load that finds it still being written gives up.
	 */
	static void waitForRow(Adapter adapter, int pos, ViewGroup parent, int id) {
		// One-element arrays hold the row and the bind time because the lambda must change them,
		// and captured locals cannot be reassigned.
		View[] row = new View[1];
		long[] bound = {0};
		AppRule.waitFor(() -> {
			// bound starts at 0, so the first check binds at once. After that, the row is bound
			// afresh at most once a second.
			if (System.currentTimeMillis() - bound[0] > 1000) {
				row[0] = adapter.getView(pos, null, parent);
				bound[0] = System.currentTimeMillis();
			}
			return shown((ImageView) row[0].findViewById(id));
		});
	}
}
