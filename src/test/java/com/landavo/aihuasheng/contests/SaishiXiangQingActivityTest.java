/*
 * Opens a competition's detail screen and checks its two pager pages, a ranking and a newest-first
 * list, against page 1 of the server's reply for each ordering. It also drives the popup entry
 * menu. With a logged-in user, each row starts the entries screen with cansai 1 or 2. Without a
 * token, the login screen opens instead. The menu button is hidden when is_join is false.
 */
package com.landavo.aihuasheng.contests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.TestSupport;
import com.landavo.aihuasheng.activity.CanSaiActivity;
import com.landavo.aihuasheng.activity.LoginActivity;
import com.landavo.aihuasheng.activity.PicXiangqingActivity;
import com.landavo.aihuasheng.activity.SaishiXiangQingActivity;
import com.landavo.aihuasheng.entity.GuangZhuEntity;

/** Jobs 53-56: a competition's ranking and newest entries, and its entry menu. */
@RunWith(RobolectricTestRunner.class)
public class SaishiXiangQingActivityTest {

	private static final String COMP = "3000003";

	private final Application app = RuntimeEnvironment.getApplication();

	private SaishiXiangQingActivity start(String isJoin) {
		Intent i = new Intent(app, SaishiXiangQingActivity.class);
		i.putExtra("uid", COMP);
		i.putExtra("is_join", isJoin);
		return Robolectric.buildActivity(SaishiXiangQingActivity.class, i).setup().get();
	}

	/** The list of a pager page, found by FragmentPagerAdapter's tag. */
	private static ListView page(SaishiXiangQingActivity a, int position) {
		return (ListView) a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp_saishi_xq_content + ":" + position).getView()
				.findViewById(R.id.lv_top_content);
	}

	private static JSONArray entries(String query) throws Exception {
		// Sends an empty token; the ranking query adds no ordering, while the newest list adds
		// order_by=date_create.
		return TestSupport.get("https://api.example/apis/competition/" + COMP + "/pictures?page=1" + query, "")
				.getJSONObject("data").getJSONArray("pictures");
	}

	@Test
	public void rankingAndNewestShowTheEntriesAndARowOpensTheWork() throws Exception {
		SaishiXiangQingActivity a = start("true");
		ListView top = page(a, 0), newest = page(a, 1);
		// Both pages load separately, so both adapters must exist before any counts are read.
		TestSupport.await(() -> top.getAdapter() != null && newest.getAdapter() != null);
		JSONArray ranked = entries(""), byDate = entries("&order_by=date_create");
		assertEquals(ranked.length(), top.getAdapter().getCount());
		assertEquals(byDate.length(), newest.getAdapter().getCount());
		assertEquals(ranked.getJSONObject(0).getString("uid"), ((GuangZhuEntity) top.getAdapter().getItem(0)).uid);
		assertEquals(byDate.getJSONObject(0).getString("uid"), ((GuangZhuEntity) newest.getAdapter().getItem(0)).uid);

		a.findViewById(R.id.tv_saishi_xq_zuixin).performClick();
		// Tapping the newest tab moves the pager to item 1.
		assertEquals(1, ((ViewPager) a.findViewById(R.id.vp_saishi_xq_content)).getCurrentItem());

		// Clicks row 1 rather than 0, so the second entry's uid must be carried; this shows the
		// position is used rather than a fixed first item.
		top.performItemClick(null, 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PicXiangqingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(ranked.getJSONObject(1).getString("uid"), next.getStringExtra("uid"));
		newest.performItemClick(null, 1, 1);
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(PicXiangqingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(byDate.getJSONObject(1).getString("uid"), next.getStringExtra("uid"));
	}

	/** Taps a row of the entry menu; returns the screen it starts. */
	private Intent menu(int row) {
		// Starts with "true" so the menu button is visible; with "false" it is hidden, as the last
		// test checks.
		SaishiXiangQingActivity a = start("true");
		a.findViewById(R.id.iv_saishi_xq_cansai_pop).performClick();
		// The menu is a popup window, so its rows are found through the application shadow's
		// latest popup.
		View pop = shadowOf(app).getLatestPopupWindow().getContentView();
		pop.findViewById(row).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	@Test
	public void menuOpensMyEnteredOrNotEnteredWorks() throws Exception {
		// Stores a token; without one the menu opens login instead.
		TestSupport.loginNewUser(app);
		int[] rows = { R.id.tv_popu_cansai, R.id.tv_popu_weicansai };
		for (int k = 0; k < 2; k++) {
			Intent next = menu(rows[k]);
			assertEquals(CanSaiActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(COMP, next.getStringExtra("uid"));
			// Row k starts cansai k+1, so the entered row gives 1 and the not-entered row gives 2.
			assertEquals(String.valueOf(k + 1), next.getStringExtra("cansai"));
		}
	}

	@Test
	public void menuWithoutTokenOpensLogin() {
		// No account is logged in here, so no token is stored and the tap leads to login, with the
		// where extra spelled exactly as checked.
		Intent next = menu(R.id.tv_popu_weicansai);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("SaishiXiangQqing", next.getStringExtra("where"));
	}

	@Test
	public void menuIsHiddenWhenNotJoined() {
		assertEquals(View.GONE, start("false").findViewById(R.id.iv_saishi_xq_cansai_pop).getVisibility());
	}
}
