package com.landavo.aihuasheng.works;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.landavo.aihuasheng.TestSupport;
import com.landavo.aihuasheng.ui.OnlyFootRefreshView;

/** Shared by the tests of this area: starting screens, their lists, and the server's pages. */
public final class Works {

	/** The backend, under one of the app's hosts. */
	static final String API = "http://app.example/apis";

	/** Starts a screen as the app does, with string extras given as name, value pairs. */
	static <T extends Activity> T start(Class<T> c, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		// Extras come in name, value pairs. An odd count throws on the missing value.
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The list's adapter once the first reply has set it. */
	static ListAdapter awaitAdapter(final ListView lv) throws Exception {
		// Null until the screen's first reply sets the adapter.
		TestSupport.await(() -> lv.getAdapter() != null);
		return lv.getAdapter();
	}

	/** The array under data.key of a GET, e.g. "pictures". */
	static JSONArray list(String url, String token, String key) throws Exception {
		return TestSupport.get(url, token).getJSONObject("data").getJSONArray(key);
	}

	/** How many items pages 1 to n of a paged GET hold together; url ends with "?" or "&". */
	static int count(String url, String token, String key, int n) throws Exception {
		int c = 0;
		for (int p = 1; p <= n; p++) {
			c += list(url + "page=" + p, token, key).length();
		}
		return c;
	}

	/**
	 * A new work of the given user, as the upload screen makes it, with one image: the stored file of
	 * a seeded work's cover (lists leave out works without images). Returns its uid.
	 */
	public static String newWork(String token, String title) throws Exception {
		JSONObject o = TestSupport.post(API + "/pictures/new", token, "title", title);
		String uid = o.getJSONObject("data").getJSONObject("pictures").getString("uid");
		String cover = TestSupport.get(API + "/pictures/2000001", "").getJSONObject("data")
				.getJSONObject("pictures").getString("pic_url");
		String key = cover.substring("http://cdn.example/".length(), cover.length() - "-ones.tiny".length());
		TestSupport.post(API + "/picture/new", token, "parent_id", uid, "pic_url", key);
		return uid;
	}

	/** Scrolls the list to its end and pulls the footer up past its height, as a user would. */
	static void footer(OnlyFootRefreshView v) {
		ListView lv = (ListView) v.getChildAt(0);
		// Jumps to the last row so the footer can be pulled.
		lv.setSelection(lv.getCount() - 1);
		// Lets the list lay out at the new selection before scrolling.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// A last row taller than the list shows its top; the user scrolls on to its bottom.
		for (int k = 0; k < 5; k++) {
			// Five scrolls of half the list height cover 2.5 heights, enough to reach the bottom
			// of a tall last row.
			lv.scrollListBy(lv.getHeight() / 2);
		}
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		float x = v.getWidth() / 2f;
		float y = v.getHeight() - 10;
		// The pull is four times the last child's height plus 100, e.g. 300 px for a 50 px footer.
		float pull = 4 * v.getChildAt(v.getChildCount() - 1).getHeight() + 100;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A short first move starts an upward drag before the long one.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 40, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, y - 40 - pull, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y - 40 - pull, 0));
	}

	/** The intent the activity started last, consumed. */
	static Intent next(Activity a) {
		// getNextStartedActivity removes the intent. A second call gives the next one, or null.
		return shadowOf(a).getNextStartedActivity();
	}

	private Works() {
	}
}
