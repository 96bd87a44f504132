/*
 * Exercises the third main tab, a pager with a discovery page and a competitions page. Tests start
 * MainActivity through Tabs, click the tab and compare the lists and headers with what the explore
 * endpoints return. Each test reads its expected data itself with TestSupport.get, then clicks and
 * checks the next started activity and its extras through next. Tests of joining first log in a
 * fresh user, since the join outcome depends on the stored token and on the user's identity
 * details.
 */
package com.landavo.aihuasheng.tabs;

import static com.landavo.aihuasheng.TestSupport.await;
import static com.landavo.aihuasheng.tabs.Tabs.count;
import static com.landavo.aihuasheng.tabs.Tabs.textColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.TestSupport;
import com.landavo.aihuasheng.activity.FaXianXiangqingActivity;
import com.landavo.aihuasheng.activity.GengduoFaxianActivity;
import com.landavo.aihuasheng.activity.LoginActivity;
import com.landavo.aihuasheng.activity.MainActivity;
import com.landavo.aihuasheng.activity.SaishiXiangQingActivity;
import com.landavo.aihuasheng.activity.SouSuoActivity;
import com.landavo.aihuasheng.activity.UserActivity;
import com.landavo.aihuasheng.activity.WodeGuanzhuActivity;
import com.landavo.aihuasheng.works.Works;

/** Jobs 13-23: tab 3, its discovery page and its competitions page. */
@RunWith(RobolectricTestRunner.class)
public class FaxianTest {

	/**
	 * Set by startFilled and read by next and firstCard, so those helpers only work after
	 * startFilled.
	 */
	private MainActivity a;

	/** Opens tab 3 from the start, as a user does, and waits for both pages. */
	private MainActivity startFilled() throws Exception {
		a = Tabs.start();
		a.findViewById(R.id.ll_main_faxian).performClick();
		// The discovery list has more than one row only once topics follow its header, and the
		// competitions list needs at least one row, so both pages have loaded before any test
		// acts.
		await(() -> count(a, R.id.lv_huashi_content) > 1 && count(a, R.id.lv_saishi_content) > 0);
		return a;
	}

	private Intent next(Class<?> screen) {
		// Takes the next launch off the shadow's queue, so each call consumes one; with nothing
		// started the null intent fails the test on getComponent.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Both helpers return the data object of the reply; explore is always read without a token.
	 */
	private static JSONObject explore() throws Exception {
		return TestSupport.get("http://app.example/apis/explore", null).getJSONObject("data");
	}

	private static JSONObject competitions(String token) throws Exception {
		return TestSupport.get("http://app.example/apis/explore/competitions", token).getJSONObject("data");
	}

	/** The card of the first open competition in the competitions page's header. */
	private View firstCard() {
		// Child 0 matches entry 0 of available_competitions, as
		// competitionsShowOpenCardsAndClosedList checks.
		return ((ViewGroup) a.findViewById(R.id.llitem_saishi_remen_content)).getChildAt(0);
	}

	@Test
	public void pagerSwitchesBetweenItsTwoPages() throws Exception {
		startFilled();
		ViewPager vp = (ViewPager) a.findViewById(R.id.vp_huati_content);
		int red = a.getResources().getColor(R.color.maintvxuanzhong);
		a.findViewById(R.id.tv_huati_saishi).performClick();
		// A short idle lets the page change and the tab colours settle before they are read.
		TestSupport.idleFor(100);
		assertEquals(1, vp.getCurrentItem());
		assertEquals(red, textColor(a, R.id.tv_huati_saishi));
		// Only the selected tab carries the highlight colour.
		assertTrue(red != textColor(a, R.id.tv_huati_huati));
		a.findViewById(R.id.tv_huati_huati).performClick();
		TestSupport.idleFor(100);
		assertEquals(0, vp.getCurrentItem());
		assertEquals(red, textColor(a, R.id.tv_huati_huati));
	}

	@Test
	public void discoveryShowsServerTopics() throws Exception {
		JSONObject data = explore();
		startFilled();
		// The list holds the header and the topics.
		assertEquals(data.getJSONArray("tags_detail").length() + 1, count(a, R.id.lv_huashi_content));
		// The header shows the first three tags_tiny entries in its three topic slots, in order.
		JSONArray tiny = data.getJSONArray("tags_tiny");
		for (int i = 0; i < 3; i++) {
			int id = new int[] { R.id.tv_item_faxian_head_huati1, R.id.tv_item_faxian_head_huati2,
					R.id.tv_item_faxian_head_huati3 }[i];
			assertEquals(tiny.getJSONObject(i).getString("name"), ((TextView) a.findViewById(id)).getText().toString());
		}
		// The failure message stays hidden after a successful load.
		assertEquals(View.GONE, a.findViewById(R.id.iv_fragment_fail_msg).getVisibility());
	}

	@Test
	public void discoveryPullDownReloads() throws Exception {
		String token = TestSupport.loginNewUser(RuntimeEnvironment.getApplication())[1];
		startFilled();
		// Works under the least used topic make it the most used: the reloaded header shows it first.
		JSONArray hot = explore().getJSONArray("tags_detail");
		JSONObject last = hot.getJSONObject(hot.length() - 1);
		// Adds enough works to lift the last topic above the first: with counts of 2 for the last
		// and 5 for the first, n runs from 2 to 5, four works, giving the last 6.
		for (int n = last.getInt("pictures_count"); n <= hot.getJSONObject(0).getInt("pictures_count"); n++) {
			Works.newWork(token, last.getString("name"));
		}
		final AdapterView<?> list = (AdapterView<?>) a.findViewById(R.id.lv_huashi_content);
		// Kept to detect the reload, which must install a new adapter for the wait below to end.
		final Object before = list.getAdapter();
		// The list's parent is the pull-to-refresh container, whose scroll offset shows the pull.
		final View ptrf = (View) list.getParent();
		Tabs.pull(ptrf, 600);
		// A negative scroll shows the pull took hold; the wait then needs both the spring back to
		// 0 and the new adapter.
		assertTrue(ptrf.getScrollY() < 0);
		await(() -> ptrf.getScrollY() == 0 && list.getAdapter() != before);
		assertEquals(explore().getJSONArray("tags_detail").length() + 1, list.getAdapter().getCount());
		// Position 0 is the header, built fresh from the new adapter to read its first topic slot.
		View head = list.getAdapter().getView(0, null, list);
		assertEquals(last.getString("name"),
				((TextView) head.findViewById(R.id.tv_item_faxian_head_huati1)).getText().toString());
	}

	@Test
	public void topicOpensItsPictures() throws Exception {
		JSONObject data = explore();
		startFilled();
		a.findViewById(R.id.tv_item_faxian_head_huati2).performClick();
		assertEquals(data.getJSONArray("tags_tiny").getJSONObject(1).getString("id"),
				next(FaXianXiangqingActivity.class).getStringExtra("id"));
		((AdapterView<?>) a.findViewById(R.id.lv_huashi_content)).performItemClick(null, 1, 1);
		assertEquals(data.getJSONArray("tags_detail").getJSONObject(0).getString("id"),
				next(FaXianXiangqingActivity.class).getStringExtra("id"));
	}

	@Test
	public void headerLinksOpenHotWorksHotPaintersAndAllTopics() throws Exception {
		startFilled();
		a.findViewById(R.id.rl_item_faxian_head_hot_zuopin).performClick();
		// Hot works and hot painters pass the fixed id "remen" instead of a topic id, each to a
		// different screen.
		assertEquals("remen", next(FaXianXiangqingActivity.class).getStringExtra("id"));
		a.findViewById(R.id.rl_item_faxian_head_hot_huashi).performClick();
		assertEquals("remen", next(WodeGuanzhuActivity.class).getStringExtra("activity"));
		a.findViewById(R.id.tv_item_faxian_head_gengduohuati).performClick();
		next(GengduoFaxianActivity.class);
	}

	@Test
	public void searchOpensResultsAndRefusesEmptyText() throws Exception {
		startFilled();
		a.findViewById(R.id.ib_item_faxian_head_hot_sousuo).performClick();
		// Empty text shows a toast and starts no screen.
		assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		((EditText) a.findViewById(R.id.et_item_faxian_head_hot_sousuo)).setText("春天");
		a.findViewById(R.id.ib_item_faxian_head_hot_sousuo).performClick();
		assertEquals("春天", next(SouSuoActivity.class).getStringExtra("content"));
	}

	@Test
	public void competitionsShowOpenCardsAndClosedList() throws Exception {
		JSONObject data = competitions(null);
		startFilled();
		JSONArray open = data.getJSONArray("available_competitions");
		ViewGroup cards = (ViewGroup) a.findViewById(R.id.llitem_saishi_remen_content);
		// One card per open competition, and the first card shows the first one's name.
		assertEquals(open.length(), cards.getChildCount());
		assertEquals(open.getJSONObject(0).getString("name"),
				((TextView) firstCard().findViewById(R.id.tv_item_saishi_name)).getText().toString());
		// The list holds the header and the closed competitions.
		assertEquals(data.getJSONArray("unavailable_competitions").length() + 1, count(a, R.id.lv_saishi_content));
	}

	@Test
	public void closedCompetitionsFooterPullAsksForTheNextPage() throws Exception {
		startFilled();
		Tabs.pullFooterOnLastPage(a, R.id.tv_huati_saishi, R.id.lv_saishi_content);
	}

	@Test
	public void competitionOpensItsPage() throws Exception {
		JSONObject data = competitions(null);
		startFilled();
		firstCard().findViewById(R.id.iv_item_saishi_pic).performClick();
		Intent i = next(SaishiXiangQingActivity.class);
		assertEquals(data.getJSONArray("available_competitions").getJSONObject(0).getString("uid"),
				i.getStringExtra("uid"));
		// Without login the open card passes is_join as the text "null", while a closed row passes
		// "false".
		assertEquals("null", i.getStringExtra("is_join"));
		((AdapterView<?>) a.findViewById(R.id.lv_saishi_content)).performItemClick(null, 1, 1);
		i = next(SaishiXiangQingActivity.class);
		assertEquals(data.getJSONArray("unavailable_competitions").getJSONObject(0).getString("uid"),
				i.getStringExtra("uid"));
		assertEquals("false", i.getStringExtra("is_join"));
	}

	@Test
	public void organiserAvatarOpensTheirPage() throws Exception {
		JSONObject data = competitions(null);
		startFilled();
		firstCard().findViewById(R.id.ri_item_saishi_touxiang).performClick();
		assertEquals(data.getJSONArray("available_competitions").getJSONObject(0).getJSONObject("creator")
				.getString("uid"), next(UserActivity.class).getStringExtra("uid"));
	}

	@Test
	public void joinAndQuitOpenCompetition() throws Exception {
		String token = TestSupport.loginNewUser(RuntimeEnvironment.getApplication())[1];
		// Joining needs the identity profile filled in.
		TestSupport.post("https://app.example/apis/user/update", token, "real_name", "张三", "profession", "学生",
				"phone", "13900000000", "address", "学院路2号", "area_id", "110108");
		// Read with the token so the uid matches the first card that the logged-in page shows.
		final String uid = competitions(token).getJSONArray("available_competitions").getJSONObject(0).getString("uid");
		startFilled();
		View join = firstCard().findViewById(R.id.iv_item_saishi_cansai);
		// A double tap: the second join is refused as done already, not as an incomplete profile.
		join.performClick();
		join.performClick();
		// Both taps send a request; waiting for two toasts means both replies arrived before
		// checking which said what.
		await(() -> ShadowToast.shownToastCount() == 2);
		assertTrue(ShadowToast.showedToast("参赛成功") && ShadowToast.showedToast("操作失败"));
		assertTrue(isJoined(token, uid));
		// A tap on a joined competition quits it, after which the server reports is_join false.
		join.performClick();
		await(() -> "取消参赛".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertTrue(!isJoined(token, uid));
	}

	/**
	 * Reads is_join as that user sees it; an unknown uid fails the test instead of reading as not
	 * joined.
	 */
	private static boolean isJoined(String token, String uid) throws Exception {
		JSONArray open = competitions(token).getJSONArray("available_competitions");
		for (int i = 0; i < open.length(); i++) {
			if (open.getJSONObject(i).getString("uid").equals(uid)) {
				return open.getJSONObject(i).getBoolean("is_join");
			}
		}
		throw new AssertionError("no competition " + uid);
	}

	@Test
	public void joinWithIncompleteProfileAsksToCompleteIt() throws Exception {
		// A fresh user has no identity details, so the join is refused with a prompt to complete
		// them.
		TestSupport.loginNewUser(RuntimeEnvironment.getApplication());
		startFilled();
		firstCard().findViewById(R.id.iv_item_saishi_cansai).performClick();
		await(() -> "请前往个人页面完善信息".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void joinWithoutLoginOpensLogin() throws Exception {
		startFilled();
		firstCard().findViewById(R.id.iv_item_saishi_cansai).performClick();
		// Without a token the join opens login, tagged with the page it came from.
		assertEquals("SaishiFrament", next(LoginActivity.class).getStringExtra("where"));
	}
}
