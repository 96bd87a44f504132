/*
 * Checks four user lists that share one row layout: the hot painters screen, WodeGuanzhuActivity
 * in its month's-hot and following modes, the followers screen and the painter fragment. Each test
 * fetches the server's list or sets up follows first, then builds the screen with Robolectric and
 * waits for the list's adapter. The shared check of the first row and its click is in
 * showsAndOpens. The tests about follows log in new users, so each starts from an account that
 * follows nobody.
 */
package com.landavo.aihuasheng.users;

import static com.landavo.aihuasheng.users.UsersSupport.PAINTER;
import static com.landavo.aihuasheng.users.UsersSupport.follow;
import static com.landavo.aihuasheng.users.UsersSupport.follows;
import static com.landavo.aihuasheng.users.UsersSupport.loaded;
import static com.landavo.aihuasheng.users.UsersSupport.row;
import static com.landavo.aihuasheng.users.UsersSupport.started;
import static com.landavo.aihuasheng.users.UsersSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.TestSupport;
import com.landavo.aihuasheng.activity.GengDuoHuaShiActivity;
import com.landavo.aihuasheng.activity.GuanZhuWodeActivity;
import com.landavo.aihuasheng.activity.LoginActivity;
import com.landavo.aihuasheng.activity.UserActivity;
import com.landavo.aihuasheng.activity.WodeGuanzhuActivity;
import com.landavo.aihuasheng.fragment.HuashiFrament;

/**
 * Jobs 64, 67, 90 and 95: the other lists of users (GuanzhuFSAdapter rows): GengDuoHuaShiActivity,
 * WodeGuanzhuActivity, GuanZhuWodeActivity and HuashiFrament.
 */
@RunWith(RobolectricTestRunner.class)
public class UserListsTest {

	/**
	 * Used to log new users in; tests that never use it run without a token.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private static JSONArray users(String url, String token) throws Exception {
		// Returns the "users" array under "data", the response shape that every list here reads.
		return TestSupport.get(url, token).getJSONObject("data").getJSONArray("users");
	}

	/** The list shows the server's users in order, and a row opens that user's page. */
	private static void showsAndOpens(ListView lv, JSONArray users, Activity a) throws Exception {
		// Compares the whole count but checks only the first row's name, follower count and click.
		assertEquals(users.length(), lv.getCount());
		View r = row(lv, 0);
		assertEquals(users.getJSONObject(0).getString("nick_name"), text(r, R.id.tv_item_guanzhuniwo_name));
		assertEquals(users.getJSONObject(0).getString("follower_count"), text(r, R.id.tv_item_guanzhuniwo_fensi));
		// An item click at position 0 with the freshly built row, as a tap would deliver it.
		lv.performItemClick(r, 0, 0);
		assertEquals(users.getJSONObject(0).getString("uid"), started(a, UserActivity.class).getStringExtra("uid"));
	}

	@Test
	public void hotPaintersOpenAndNeedLoginToFollow() throws Exception {
		JSONArray users = users("https://app-server.example/apis/users/hot?page=1", null);
		GengDuoHuaShiActivity a = Robolectric.buildActivity(GengDuoHuaShiActivity.class).setup().get();
		ListView lv = loaded(a.getWindow().getDecorView(), R.id.lv_huashi_content);
		// The loading frame is hidden once the list has loaded.
		assertEquals(View.GONE, a.findViewById(R.id.fl_fragment_anim).getVisibility());
		showsAndOpens(lv, users, a);
		row(lv, 0).findViewById(R.id.tv_item_guanzhuniwo_guanzhu_user).performClick();
		// Without a login, the follow button opens the login screen with an empty "where" extra.
		assertEquals("", started(a, LoginActivity.class).getStringExtra("where"));
	}

	@Test
	public void remenListsPaintersOfTheMonth() throws Exception {
		JSONArray users = users("https://flowerapp.example/apis/users/hot?days=30&page=1", null);
		// The "activity" extra picks the list that the screen loads; "remen" gives the month's hot
		// painters.
		Intent i = new Intent(app, WodeGuanzhuActivity.class).putExtra("activity", "remen");
		WodeGuanzhuActivity a = Robolectric.buildActivity(WodeGuanzhuActivity.class, i).setup().get();
		showsAndOpens(loaded(a.getWindow().getDecorView(), R.id.lv_wodeguanzhu_content), users, a);
	}

	@Test
	public void followingListUnfollows() throws Exception {
		String token = TestSupport.loginNewUser(app)[1];
		// The follow is made on the server before the screen opens, so the list is expected to
		// hold exactly this one painter.
		follow(token, PAINTER);
		Intent i = new Intent(app, WodeGuanzhuActivity.class).putExtra("activity", "guanzhu");
		WodeGuanzhuActivity a = Robolectric.buildActivity(WodeGuanzhuActivity.class, i).setup().get();
		ListView lv = loaded(a.getWindow().getDecorView(), R.id.lv_wodeguanzhu_content);
		assertEquals(1, lv.getCount());
		View r = row(lv, 0);
		assertEquals("林间小鹿", text(r, R.id.tv_item_guanzhuniwo_name));
		r.findViewById(R.id.tv_item_guanzhuniwo_guanzhu_user).performClick();
		// The button returns to the follow label once the unfollow succeeds, and the server must
		// then no longer list the painter.
		TestSupport.await(() -> "关注".equals(text(r, R.id.tv_item_guanzhuniwo_guanzhu_user)));
		assertFalse(follows(token, PAINTER));
	}

	@Test
	public void followingListWithoutLoginFails() throws Exception {
		Intent i = new Intent(app, WodeGuanzhuActivity.class).putExtra("activity", "guanzhu");
		// No user is logged in, so the following list's request is expected to fail and report
		// this with a toast.
		Robolectric.buildActivity(WodeGuanzhuActivity.class, i).setup();
		TestSupport.await(() -> "获取数据失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void followersList() throws Exception {
		// As used here, index 0 is the new user's uid, index 1 the token and index 2 the name.
		String[] fan = TestSupport.loginNewUser(app);
		// A second new user logs in and the first follows that user by uid; the followers screen
		// is then expected to show the first user as its single row.
		follow(fan[1], TestSupport.loginNewUser(app)[0]);
		GuanZhuWodeActivity a = Robolectric.buildActivity(GuanZhuWodeActivity.class).setup().get();
		ListView lv = loaded(a.getWindow().getDecorView(), R.id.lv_guanzhuwode_content);
		assertEquals(1, lv.getCount());
		assertEquals(fan[2], text(row(lv, 0), R.id.tv_item_guanzhuniwo_name));
	}

	@Test
	public void huashiFramentListsHotPainters() throws Exception {
		JSONArray users = users("http://flower.example/apis/users/hot?page=1", null);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Hosts the fragment in the content view of a bare FragmentActivity, which gives it an
		// activity to attach to.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HuashiFrament()).commit();
		// Idling the main looper runs the pending commit, so the fragment's views exist before the
		// list is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		showsAndOpens(loaded(host.getWindow().getDecorView(), R.id.lv_huashi_content), users, host);
	}
}
