/*
 * Checks the first main tab, a pager with a recommended page and a competitions page, against the
 * replies of the recommendation and competition endpoints. Most tests start MainActivity through
 * Tabs and wait until the works grid, the hot painters grid and the competitions list all have
 * rows. They then click items or freshly bound rows and read the next started activity through
 * next. Other tests seed the preference cache of the recommended reply, or replay returns to the
 * screen through the activity controller. One drives TuiJianAdapter on its own to test row reuse.
 */
package com.landavo.aihuasheng.tabs;

import static com.landavo.aihuasheng.TestSupport.await;
import static com.landavo.aihuasheng.tabs.Tabs.count;
import static com.landavo.aihuasheng.tabs.Tabs.textColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RatingBar;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.TestSupport;
import com.landavo.aihuasheng.activity.GengDuoHuaShiActivity;
import com.landavo.aihuasheng.activity.GengduoActivity;
import com.landavo.aihuasheng.activity.LoginActivity;
import com.landavo.aihuasheng.activity.MainActivity;
import com.landavo.aihuasheng.activity.PicXiangqingActivity;
import com.landavo.aihuasheng.activity.SaishiXiangQingActivity;
import com.landavo.aihuasheng.activity.UserActivity;
import com.landavo.aihuasheng.adapter.TuiJianAdapter;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.entity.RemenSaishiEntity;
import com.landavo.aihuasheng.entity.TJPicturesEntity;

/** Jobs 5-12: tab 1, its recommended page and its competitions page. */
@RunWith(RobolectricTestRunner.class)
public class GuangchangTest {

	private MainActivity a;

	private MainActivity startFilled() throws Exception {
		a = Tabs.start();
		// All three lists must have rows, because the two pages load separately.
		await(() -> count(a, R.id.gv_guangchang_content) > 0 && count(a, R.id.gv_guangchang_huashi_content) > 0
				&& count(a, R.id.lv_zhanting_content) > 0);
		return a;
	}

	private Intent next(Class<?> screen) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	private void clickItem(int id, int position) {
		AdapterView<?> v = (AdapterView<?>) a.findViewById(id);
		// Clicking by position with no view reaches the list's item listener but no listener set
		// inside the row.
		v.performItemClick(null, position, position);
	}

	/** A row as its adapter binds it, with its own click listeners. */
	private View row(int id, int position) {
		AdapterView<?> v = (AdapterView<?>) a.findViewById(id);
		// A null convert view makes the adapter build a new row, not reuse the one on screen.
		return ((ListAdapter) v.getAdapter()).getView(position, null, v);
	}

	private static JSONObject recommended(String token) throws Exception {
		return TestSupport.get("https://shop.example/apis/index/recmd", token).getJSONObject("data");
	}

	@Test
	public void pagerSwitchesBetweenItsTwoPages() throws Exception {
		startFilled();
		ViewPager vp = (ViewPager) a.findViewById(R.id.vp_guangchang_content);
		int red = a.getResources().getColor(R.color.maintvxuanzhong);
		a.findViewById(R.id.tv_guangchang_yuanchuang).performClick();
		TestSupport.idleFor(100);
		assertEquals(1, vp.getCurrentItem());
		assertEquals(red, textColor(a, R.id.tv_guangchang_yuanchuang));
		a.findViewById(R.id.tv_guangchang_tuijian).performClick();
		TestSupport.idleFor(100);
		assertEquals(0, vp.getCurrentItem());
		assertEquals(red, textColor(a, R.id.tv_guangchang_tuijian));
		assertTrue(red != textColor(a, R.id.tv_guangchang_yuanchuang));
	}

	@Test
	public void recommendedPageShowsServerDataAndCachesIt() throws Exception {
		JSONObject data = recommended(null);
		startFilled();
		assertEquals(data.getJSONArray("pictures").length(), count(a, R.id.gv_guangchang_content));
		assertEquals(data.getJSONArray("official_recmd_pictures").length(), count(a, R.id.hl_main_jingxuan_content));
		assertEquals(data.getJSONArray("hot_users").length(), count(a, R.id.gv_guangchang_huashi_content));
		// Dot 0 must show; dot 5 only with six or more banners, e.g. four banners leave it hidden.
		int banners = data.getJSONArray("banners").length();
		assertEquals(View.VISIBLE, a.findViewById(R.id.v_dot0).getVisibility());
		assertEquals(banners < 6 ? View.GONE : View.VISIBLE, a.findViewById(R.id.v_dot5).getVisibility());
		// The loading overlay must be hidden once data is shown.
		assertEquals(View.GONE, a.findViewById(R.id.fl_fragment_anim).getVisibility());
		// The reply is cached: its first work's uid appears in the stored text.
		assertTrue(SPBiz.getTuiJianCache(a).contains(data.getJSONArray("pictures").getJSONObject(0).getString("uid")));
	}

	@Test
	public void recommendedPageShowsTheCacheFirstThenTheReply() throws Exception {
		// A real reply with only the first work's title changed, so cached and fresh data differ
		// in that one field.
		JSONObject cached = TestSupport.get("https://shop.example/apis/index/recmd", null);
		JSONObject first = cached.getJSONObject("data").getJSONArray("pictures").getJSONObject(0);
		String title = first.getString("title");
		first.put("title", "缓存作品");
		SPBiz.setTuiJianCache(RuntimeEnvironment.getApplication(), cached.toString());
		startFilled();
		final AdapterView<?> works = (AdapterView<?>) a.findViewById(R.id.gv_guangchang_content);
		// The first title going back to the server's value shows the reply replaced the cached
		// data.
		await(() -> title.equals(((TJPicturesEntity) works.getAdapter().getItem(0)).title));
		// The carousel was built from the cache, at its middle index; the reply only swapped the data.
		assertTrue(((ViewPager) a.findViewById(R.id.vp_main_content)).getCurrentItem() >= 536870911);
		// The cache is rewritten from the reply, so it now holds the server's title.
		assertTrue(SPBiz.getTuiJianCache(a).contains(title));
	}

	@Test
	public void recommendedPageFillsAgainOnEachReturnFromAWork() throws Exception {
		// No cache: the first reply builds the page, each return's reply only swaps its data.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		a = c.get();
		await(() -> count(a, R.id.gv_guangchang_content) > 0 && count(a, R.id.gv_guangchang_huashi_content) > 0);
		final AdapterView<?> works = (AdapterView<?>) a.findViewById(R.id.gv_guangchang_content);
		for (int n = 0; n < 2; n++) {
			clickItem(R.id.gv_guangchang_content, 0);
			next(PicXiangqingActivity.class);
			// Compared by reference, because the refill may bring equal content.
			final Object before = works.getAdapter().getItem(0);
			// Cycles the activity through pause, stop, restart, start and resume, the callbacks a
			// return from the details screen brings.
			c.pause().stop().restart().start().resume();
			await(() -> works.getAdapter().getItem(0) != before);
			assertTrue(count(a, R.id.hl_main_jingxuan_content) > 0 && count(a, R.id.gv_guangchang_huashi_content) > 0);
		}
	}

	@Test
	public void aWorkWithoutVotesShowsNoStarsOnARecycledRow() throws Exception {
		// Two works: the first with 9 likes and 1 dislike, the second with no votes.
		ArrayList<TJPicturesEntity> works = new ArrayList<TJPicturesEntity>();
		for (int likes : new int[] { 9, 0 }) {
			TJPicturesEntity w = new TJPicturesEntity();
			w.like_count = likes;
			w.dislike_count = likes == 0 ? 0 : 1;
			works.add(w);
		}
		GridView grid = new GridView(RuntimeEnvironment.getApplication());
		TuiJianAdapter adapter = new TuiJianAdapter(RuntimeEnvironment.getApplication(), 480, works);
		View row = adapter.getView(0, null, grid);
		RatingBar stars = (RatingBar) row.findViewById(R.id.rb_fragment_me_star);
		// The voted work shows five stars.
		assertEquals(5f, stars.getRating(), 0f);
		// Rebinding the same row to the vote-less work must set its stars to 0 instead of keeping
		// the 5 from the first bind.
		adapter.getView(1, row, grid);
		assertEquals(0f, stars.getRating(), 0f);
	}

	@Test
	public void pictureOpensItsDetails() throws Exception {
		JSONObject data = recommended(null);
		startFilled();
		// Position 1 maps straight to pictures entry 1, since this grid has no header row.
		clickItem(R.id.gv_guangchang_content, 1);
		assertEquals(data.getJSONArray("pictures").getJSONObject(1).getString("uid"),
				next(PicXiangqingActivity.class).getStringExtra("uid"));
		clickItem(R.id.hl_main_jingxuan_content, 0);
		assertEquals(data.getJSONArray("official_recmd_pictures").getJSONObject(0).getString("uid"),
				next(PicXiangqingActivity.class).getStringExtra("uid"));
	}

	@Test
	public void painterOpensTheirPage() throws Exception {
		JSONObject data = recommended(null);
		startFilled();
		clickItem(R.id.gv_guangchang_huashi_content, 0);
		assertEquals(data.getJSONArray("hot_users").getJSONObject(0).getString("uid"),
				next(UserActivity.class).getStringExtra("uid"));
		// The avatar area inside a bound work row opens the work's creator, which the item click
		// alone would not reach.
		row(R.id.gv_guangchang_content, 0).findViewById(R.id.rl_item_tuijian_touxiang).performClick();
		assertEquals(data.getJSONArray("pictures").getJSONObject(0).getJSONObject("creator").getString("uid"),
				next(UserActivity.class).getStringExtra("uid"));
	}

	@Test
	public void followAndUnfollowHotPainter() throws Exception {
		final String token = TestSupport.loginNewUser(RuntimeEnvironment.getApplication())[1];
		final String painter = recommended(token).getJSONArray("hot_users").getJSONObject(0).getString("uid");
		startFilled();
		View follow = row(R.id.gv_guangchang_huashi_content, 0).findViewById(R.id.iv_tuijian_huahsi_guanzhu);
		follow.performClick();
		await(() -> "已关注".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// following returns the list as JSON text; quoting the uid keeps a match inside a longer
		// uid from counting.
		assertTrue(following(token).contains("\"" + painter + "\""));
		follow.performClick();
		await(() -> "取消关注".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(following(token).contains("\"" + painter + "\""));
	}

	private static String following(String token) throws Exception {
		JSONArray users = TestSupport.get("https://app.example/apis/users/following?page=1", token)
				.getJSONObject("data").getJSONArray("users");
		return users.toString();
	}

	@Test
	public void followWithoutLoginOpensLogin() throws Exception {
		startFilled();
		row(R.id.gv_guangchang_huashi_content, 0).findViewById(R.id.iv_tuijian_huahsi_guanzhu).performClick();
		// Without login the follow opens login, tagged with the screen it came from.
		assertEquals("TuijianHuashiActivity", next(LoginActivity.class).getStringExtra("where"));
	}

	@Test
	public void moreLinksOpenTheFullLists() throws Exception {
		startFilled();
		a.findViewById(R.id.tv_main_renmen_gengduo).performClick();
		next(GengduoActivity.class);
		a.findViewById(R.id.tv_main_huashi_gengduo).performClick();
		next(GengDuoHuaShiActivity.class);
	}

	@Test
	public void competitionsPageListsServerCompetitions() throws Exception {
		// The first page is fetched directly to compare its length and first name with the list.
		JSONArray comps = TestSupport.get("http://contest-app.example/apis/competitions?page=1", null)
				.getJSONObject("data").getJSONArray("competitions");
		startFilled();
		assertEquals(comps.length(), count(a, R.id.lv_zhanting_content));
		AdapterView<?> lv = (AdapterView<?>) a.findViewById(R.id.lv_zhanting_content);
		assertEquals(comps.getJSONObject(0).getString("name"),
				((RemenSaishiEntity) lv.getAdapter().getItem(0)).name);
	}

	@Test
	public void competitionsFooterPullAsksForTheNextPage() throws Exception {
		startFilled();
		// Shares the footer helper with the discovery tab, given this tab's page selector and
		// list.
		Tabs.pullFooterOnLastPage(a, R.id.tv_guangchang_yuanchuang, R.id.lv_zhanting_content);
	}

	@Test
	public void competitionOpensItsPageAndOrganiser() throws Exception {
		JSONObject comp = TestSupport.get("http://contest-app.example/apis/competitions?page=1", null)
				.getJSONObject("data").getJSONArray("competitions").getJSONObject(0);
		startFilled();
		clickItem(R.id.lv_zhanting_content, 0);
		Intent i = next(SaishiXiangQingActivity.class);
		assertEquals(comp.getString("uid"), i.getStringExtra("uid"));
		// Without login a competition row passes is_join as "false".
		assertEquals("false", i.getStringExtra("is_join"));
		// The organiser avatar is inside the bound row, so it is clicked on a row from the
		// adapter.
		row(R.id.lv_zhanting_content, 0).findViewById(R.id.ri_item_saishi_touxiang).performClick();
		assertEquals(comp.getJSONObject("creator").getString("uid"), next(UserActivity.class).getStringExtra("uid"));
	}
}
