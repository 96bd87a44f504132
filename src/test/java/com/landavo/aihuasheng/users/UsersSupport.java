package com.landavo.aihuasheng.users;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.landavo.aihuasheng.TestSupport;

/** What the tests of the users area share: the seeded painter, rows, started screens, follows. */
final class UsersSupport {

	/** 林间小鹿 in the seed: three works, replies of both kinds, likes and a follow in her feed. */
	static final String PAINTER = "1000002";

	/**
	 * The view must be a TextView, or the cast throws. The follow buttons are read this way too.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The list once its first page has come. */
	static ListView loaded(View root, int id) throws Exception {
		final ListView lv = (ListView) root.findViewById(id);
		TestSupport.await(() -> lv.getAdapter() != null);
		return lv;
	}

	/** The row view the list's adapter makes for a position (headers included). */
	static View row(ListView lv, int position) {
		// Passing a null convertView makes a new row each call. A test must keep one row view and
		// await changes on that same view.
		return lv.getAdapter().getView(position, null, lv);
	}

	/** The screen the activity started last, checked to be of the given class. */
	static Intent started(Activity a, Class<?> c) {
		// Consumes the started intent. If nothing was started, next is null and this throws.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Scrolls the list to its end and pulls its refresh view up past the footer, as a finger would. */
	static void pullUp(ListView lv) {
		// Moves to the last row and lets layout settle before the drag, so the pull starts at the
		// list's end.
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The refresh view must be the list's direct parent, because the drag is dispatched to it.
		ViewGroup ptrf = (ViewGroup) lv.getParent();
		long t = SystemClock.uptimeMillis();
		// The drag starts 10 px above the bottom and moves 400 px up over 150 ms.
		float x = lv.getWidth() / 2f, y = lv.getHeight() - 10f;
		ptrf.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		ptrf.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 100, 0));
		ptrf.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - 400, 0));
		ptrf.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	static void follow(String token, String uid) throws Exception {
		TestSupport.post("http://app.example/apis/user/follow/" + uid, token, "action", "follow");
	}

	/** Whether the holder of the token follows uid, as the server holds it. */
	static boolean follows(String token, String uid) throws Exception {
		// Only the first page of followings is checked. A follow beyond it reads as false.
		JSONArray users = TestSupport.get("http://app.example/apis/users/following?page=1", token)
				.getJSONObject("data").getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("uid").equals(uid)) {
				return true;
			}
		}
		return false;
	}

	/** A work as the server holds it for the holder of the token. */
	static JSONObject picture(String uid, String token) throws Exception {
		return TestSupport.get("http://app.example/apis/pictures/" + uid, token).getJSONObject("data")
				.getJSONObject("pictures");
	}
}
