/*
 * Hosts each competition list fragment in a bare FragmentActivity and compares its rows with page
 * 1 of the stub server's reply to the same query, using available=true for the open list and false
 * for the finished one. For the open list it also taps the first row and checks which detail
 * screen starts and the extras it carries.
 */
package com.landavo.aihuasheng.contests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.TestSupport;
import com.landavo.aihuasheng.activity.SaishiXiangQingActivity;
import com.landavo.aihuasheng.entity.RemenSaishiEntity;
import com.landavo.aihuasheng.fragment.LishiSaishiFrament;
import com.landavo.aihuasheng.fragment.RemenSaishiFrament;

/** Jobs 96-97: the open and the finished competitions, each fragment in a plain host activity. */
@RunWith(RobolectricTestRunner.class)
public class SaishiListFramentTest {

	/** Adds the fragment to a plain activity, as a caller would; returns its list once loaded. */
	private static ListView host(Fragment f, int list) throws Exception {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commit() is asynchronous, so the fragment's view exists only after the looper runs; the
		// await below idles it.
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// Waits both for the view and for the adapter, which is set only after the network reply
		// arrives.
		TestSupport.await(() -> f.getView() != null && ((ListView) f.getView().findViewById(list)).getAdapter() != null);
		return (ListView) f.getView().findViewById(list);
	}

	private static JSONArray competitions(boolean available) throws Exception {
		// Page 1 only, so the comparison covers just the first page of competitions.
		return TestSupport.get("http://app.example/apis/competitions?available=" + available + "&page=1", null)
				.getJSONObject("data").getJSONArray("competitions");
	}

	@Test
	public void openCompetitionsAndARowOpensItsDetail() throws Exception {
		RemenSaishiFrament f = new RemenSaishiFrament();
		ListView lv = host(f, R.id.lv_remen_content);
		JSONArray open = competitions(true);
		assertEquals(open.length(), lv.getAdapter().getCount());
		assertEquals(open.getJSONObject(0).getString("name"), ((RemenSaishiEntity) lv.getAdapter().getItem(0)).name);

		// Clicks row 0 without a row view; the next started activity must be the detail screen for
		// the server's first open competition.
		lv.performItemClick(null, 0, 0);
		Intent next = shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(SaishiXiangQingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(open.getJSONObject(0).getString("uid"), next.getStringExtra("uid"));
		// is_join is compared as text, since the extra is a string whatever JSON type the server
		// sent.
		assertEquals(String.valueOf(open.getJSONObject(0).get("is_join")), next.getStringExtra("is_join"));
	}

	@Test
	public void finishedCompetitions() throws Exception {
		ListView lv = host(new LishiSaishiFrament(), R.id.lv_lishi_content);
		JSONArray done = competitions(false);
		assertEquals(done.length(), lv.getAdapter().getCount());
		assertEquals(done.getJSONObject(0).getString("uid"), ((RemenSaishiEntity) lv.getAdapter().getItem(0)).uid);
	}
}
