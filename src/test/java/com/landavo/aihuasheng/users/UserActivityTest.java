/*
 * Opens UserActivity with the "uid" extra. Its pager holds lv_user_content, with a profile header
 * row followed by work rows, and lv_guanzhu_content. Tests compare the header and rows with JSON
 * fetched from the server by TestSupport.get. They also follow clicks to the activities that get
 * started, load a second page of works by pulling the footer, and run follow, like and dislike
 * against the server. Views are read after UsersSupport.loaded has waited for a list's data.
 */
package com.landavo.aihuasheng.users;

import static com.landavo.aihuasheng.users.UsersSupport.PAINTER;
import static com.landavo.aihuasheng.users.UsersSupport.loaded;
import static com.landavo.aihuasheng.users.UsersSupport.picture;
import static com.landavo.aihuasheng.users.UsersSupport.row;
import static com.landavo.aihuasheng.users.UsersSupport.started;
import static com.landavo.aihuasheng.users.UsersSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.TestSupport;
import com.landavo.aihuasheng.activity.LoginActivity;
import com.landavo.aihuasheng.activity.PicXiangqingActivity;
import com.landavo.aihuasheng.activity.UserActivity;
import com.landavo.aihuasheng.entity.InfoPicturesEntity;

/** Jobs 43-47: UserActivity, its 详情 page (UserXiangqingFrament) and the work rows (UserInfoAdapter). */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Package-private and static, and it builds the intent from the application itself, so it
	 * needs no test instance.
	 */
	static UserActivity open(String uid) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class).putExtra("uid", uid);
		return Robolectric.buildActivity(UserActivity.class, i).setup().get();
	}

	@Test
	public void bothPagesLoadAndTabsSwitch() throws Exception {
		UserActivity a = open(PAINTER);
		loaded(a.getWindow().getDecorView(), R.id.lv_user_content);
		// Both lists load once setup is done, since the pager builds both pages.
		loaded(a.getWindow().getDecorView(), R.id.lv_guanzhu_content);
		ViewPager vp = (ViewPager) a.findViewById(R.id.vp_user_content);
		// The label click moves the pager to page 1, and the other label moves it back to 0.
		a.findViewById(R.id.tv_user_dongtai).performClick();
		assertEquals(1, vp.getCurrentItem());
		a.findViewById(R.id.tv_user_xiangqing).performClick();
		assertEquals(0, vp.getCurrentItem());
	}

	@Test
	public void headerAndWorksThenOpenAWork() throws Exception {
		// The profile is fetched with no token, the same way the activity loads it for a visitor.
		JSONObject data = TestSupport.get("http://pictures.example/apis/user/" + PAINTER + "/profile/with/pictures", null)
				.getJSONObject("data");
		JSONObject user = data.getJSONObject("user");
		JSONArray works = data.getJSONArray("pictures");
		UserActivity a = open(PAINTER);
		ListView lv = loaded(a.getWindow().getDecorView(), R.id.lv_user_content);

		View head = row(lv, 0);
		assertEquals("林间小鹿", text(head, R.id.tv_item_user_name));
		assertEquals("水彩和森林", text(head, R.id.tv_item_user_qianming));
		assertEquals(user.getString("pictures_count"), text(head, R.id.tv_item_user_zuopinshu));
		assertEquals(user.getString("follower_count"), text(head, R.id.tv_item_user_fensi));
		assertEquals(user.getString("following_count"), text(head, R.id.tv_item_user_guanzhu));
		assertEquals(user.getString("like_count"), text(head, R.id.tv_item_user_zan));
		// The header takes position 0, so there is one more row than works, and row i shows
		// works[i - 1].
		assertEquals(works.length() + 1, lv.getAdapter().getCount());
		JSONObject first = works.getJSONObject(0);
		View r = row(lv, 1);
		assertEquals(first.getString("title"), text(r, R.id.iv_item_user_name));
		assertEquals(first.getString("like_count"), text(r, R.id.tv_item_user_pic__zan));
		// The day is characters 8 to 10 of date_create, so "2015-03-07 10:00:00" gives "07". The
		// month is characters 5 to 7 read as a number, so "03" gives 3 and the label reads "3月".
		assertEquals(first.getString("date_create").substring(8, 10), text(r, R.id.tv_item_user_ri));
		assertEquals(Integer.parseInt(first.getString("date_create").substring(5, 7)) + "月",
				text(r, R.id.iv_item_user_yue));

		lv.performItemClick(r, 1, 1);
		assertEquals(first.getString("uid"), started(a, PicXiangqingActivity.class).getStringExtra("uid"));
	}

	@Test
	public void aWorksMonthReadsWithItsSign() throws Exception {
		JSONObject work = TestSupport.get("http://pictures.example/apis/user/" + PAINTER + "/profile/with/pictures", null)
				.getJSONObject("data").getJSONArray("pictures").getJSONObject(0);
		work.put("date_create", "2015-03-07 10:00:00");
		// The month loses its leading zero: "03" reads "3月", while "11" stays "11月".
		assertEquals("3月", new InfoPicturesEntity(work).yue);
		work.put("date_create", "2015-11-07 10:00:00");
		assertEquals("11月", new InfoPicturesEntity(work).yue);
	}

	@Test
	public void ownPageHidesFollowAndPagesOnFooterPull() throws Exception {
		String[] me = TestSupport.loginNewUser(app);
		// Eleven works: one more than the first page holds.
		String cover = picture("2000001", null).getString("pic_url");
		// Takes the storage key of a seeded picture by cutting off the host prefix and everything
		// from "-ones" on.
		String key = cover.substring("http://cdn.example/".length(), cover.lastIndexOf("-ones"));
		for (int i = 1; i <= 11; i++) {
			// Each work is created first, then given a picture through its uid.
			String uid = TestSupport.post("http://app.example/apis/pictures/new", me[1], "title", "作品" + i)
					.getJSONObject("data").getJSONObject("pictures").getString("uid");
			TestSupport.post("http://app.example/apis/picture/new", me[1], "parent_id", uid, "pic_url", key);
		}
		UserActivity a = open(me[0]);
		ListView lv = loaded(a.getWindow().getDecorView(), R.id.lv_user_content);
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.iv_user_heard_guanzhu).getVisibility());
		// The header plus the ten works of the first page makes 11; the eleventh work waits for
		// the next page.
		assertEquals(11, lv.getAdapter().getCount());

		UsersSupport.pullUp(lv);
		// Pulling the footer loads page two, whose one work brings the count to 12.
		TestSupport.await(() -> lv.getAdapter().getCount() == 12);
		assertTrue(text(row(lv, 11), R.id.iv_item_user_name).startsWith("作品"));
	}

	@Test
	public void followAndUnfollow() throws Exception {
		String token = TestSupport.loginNewUser(app)[1];
		UserActivity a = open(PAINTER);
		ListView lv = loaded(a.getWindow().getDecorView(), R.id.lv_user_content);
		View button = row(lv, 0).findViewById(R.id.iv_user_heard_guanzhu);
		assertEquals(View.VISIBLE, button.getVisibility());

		button.performClick();
		// Each follow or unfollow reply shows a toast, so the test waits for the toast before
		// asking the server.
		TestSupport.await(() -> "已关注".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(UsersSupport.follows(token, PAINTER));
		button.performClick();
		TestSupport.await(() -> "取消关注".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(UsersSupport.follows(token, PAINTER));
	}

	@Test
	public void followWithoutLoginOpensLogin() throws Exception {
		UserActivity a = open(PAINTER);
		ListView lv = loaded(a.getWindow().getDecorView(), R.id.lv_user_content);
		row(lv, 0).findViewById(R.id.iv_user_heard_guanzhu).performClick();
		assertEquals("UserActivity", started(a, LoginActivity.class).getStringExtra("where"));
	}

	@Test
	public void likeAndDislikeAWork() throws Exception {
		String token = TestSupport.loginNewUser(app)[1];
		UserActivity a = open(PAINTER);
		ListView lv = loaded(a.getWindow().getDecorView(), R.id.lv_user_content);
		View r = row(lv, 1);
		String uid = TestSupport.get("http://app.example/apis/user/" + PAINTER + "/pictures?page=1", null)
				.getJSONObject("data").getJSONArray("pictures").getJSONObject(0).getString("uid");
		// The starting counts are read from the row, so the expected values follow from whatever
		// the seeded data holds.
		int likes = Integer.parseInt(text(r, R.id.tv_item_user_pic__zan));
		int dislikes = Integer.parseInt(text(r, R.id.tv_item_user_pic_cai));

		r.findViewById(R.id.tv_item_user_pic__zan).performClick();
		TestSupport.await(() -> text(r, R.id.tv_item_user_pic__zan).equals(String.valueOf(likes + 1)));
		r.findViewById(R.id.tv_item_user_pic_cai).performClick();
		TestSupport.await(() -> text(r, R.id.tv_item_user_pic_cai).equals(String.valueOf(dislikes + 1)));
		// A dislike click also shows "操作成功" once the server has answered.
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		JSONObject work = picture(uid, token);
		assertTrue(work.getBoolean("is_like"));
		assertTrue(work.getBoolean("is_dislike"));

		r.findViewById(R.id.tv_item_user_pic__zan).performClick();
		// A second like click takes the like back, and the count returns to its start.
		TestSupport.await(() -> text(r, R.id.tv_item_user_pic__zan).equals(String.valueOf(likes)));
		assertFalse(picture(uid, token).getBoolean("is_like"));
	}

	@Test
	public void likeWithoutLoginOpensLogin() throws Exception {
		UserActivity a = open(PAINTER);
		ListView lv = loaded(a.getWindow().getDecorView(), R.id.lv_user_content);
		row(lv, 1).findViewById(R.id.tv_item_user_pic__zan).performClick();
		// The work row sends "GengduoActivity" as the "where" extra, unlike the header's follow
		// button.
		assertEquals("GengduoActivity", started(a, LoginActivity.class).getStringExtra("where"));
	}

	@Test
	public void unknownUserShowsFailure() throws Exception {
		// An unknown uid makes the profile load fail, which shows the failure toast.
		open("9999999");
		TestSupport.await(() -> "获取数据失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
	}
}
