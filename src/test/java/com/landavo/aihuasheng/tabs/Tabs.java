package com.landavo.aihuasheng.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.TestSupport;
import com.landavo.aihuasheng.activity.MainActivity;

/** What the tests of the tabs share: starting the app and reading its screens. */
final class Tabs {

	/**
	 * setup() runs create, start, resume and visible, so views can be clicked at once.
	 */
	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The tab's fragment in the bottom bar's content area. */
	static Fragment shown(MainActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.ll_content);
	}

	/** Items in the adapter of the list or grid with this id in the activity's current views. */
	static int count(Activity a, int id) {
		AdapterView<?> v = (AdapterView<?>) a.findViewById(id);
		// Returns 0 when the view is not in the current layout or has no adapter yet. This lets
		// await() poll before a load without throwing.
		return v == null || v.getAdapter() == null ? 0 : v.getAdapter().getCount();
	}

	static int textColor(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getCurrentTextColor();
	}

	/** A finger drag on a pull-to-refresh view: down by dy pixels (up if negative), then let go. */
	static void pull(View ptrf, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = ptrf.getWidth() / 2f;
		float y = ptrf.getHeight() / 2f;
		// All events share the down time t and are 10 ms apart.
		ptrf.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// This first 40-pixel step crosses the touch slop before the full move. With dy = -600:
		// down at the center, 40 up, 600 up, then release.
		ptrf.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + Math.signum(dy) * 40, 0));
		ptrf.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		ptrf.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/**
	 * Opens the page with the tab, pulls the footer of its list at the last row, and checks that
	 * the footer closes on the seeded server's empty next page with the list as it was.
	 */
	static void pullFooterOnLastPage(Activity a, int tab, int list) throws Exception {
		a.findViewById(tab).performClick();
		// The count is read right after the click with no wait, so the list must already be
		// loaded.
		int n = count(a, list);
		((AbsListView) a.findViewById(list)).setSelection(n - 1);
		TestSupport.idleFor(100);
		// The list's parent is the pull-to-refresh view that owns the footer.
		final View ptrf = (View) a.findViewById(list).getParent();
		pull(ptrf, -600);
		// A positive scroll proves the footer was pulled open before it closes again.
		assertTrue(ptrf.getScrollY() > 0);
		TestSupport.await(() -> ptrf.getScrollY() == 0);
		assertEquals(n, count(a, list));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	private Tabs() {
	}
}
