/*
 * Opens GuanZhuActivity with the "type" extra, whose value picks the pager page that shows first.
 * Before opening, each test seeds the server with TestSupport.loginNewUser and
 * UsersSupport.follow. Index 0 of a loginNewUser result is used as a user id and index 1 as a
 * token. UsersSupport.loaded waits until a list found under the decor view has its data. Rows are
 * then read with row and text, and follow state on the server is checked with follows.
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
import static org.junit.Assert.assertTrue;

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
import com.landavo.aihuasheng.activity.GuanZhuActivity;
import com.landavo.aihuasheng.activity.UserActivity;
import com.landavo.aihuasheng.entity.GuanzhuFSntity;

/** Jobs 69-70: GuanZhuActivity's following and fans pages, with the follow button of their rows. */
@RunWith(RobolectricTestRunner.class)
public class GuanZhuActivityTest {

	/**
	 * The application context builds the intents and is what loginNewUser signs users in with.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private GuanZhuActivity open(String type) {
		Intent i = new Intent(app, GuanZhuActivity.class).putExtra("type", type);
		// setup runs the activity through create, start and resume, so its loads have begun when
		// the test reads views.
		return Robolectric.buildActivity(GuanZhuActivity.class, i).setup().get();
	}

	@Test
	public void followingPageListsWhomIFollow() throws Exception {
		String token = TestSupport.loginNewUser(app)[1];
		follow(token, PAINTER);
		GuanZhuActivity a = open("0");
		// Type "0" opens pager page 0; the fans test uses "1" for page 1.
		assertEquals(0, ((ViewPager) a.findViewById(R.id.vp_guanzhu_content)).getCurrentItem());
		ListView lv = loaded(a.getWindow().getDecorView(), R.id.lv_wodeguanzhu_content);
		assertEquals(1, lv.getCount());
		View r = row(lv, 0);
		assertEquals("林间小鹿", text(r, R.id.tv_item_guanzhuniwo_name));
		assertEquals("已关注", text(r, R.id.tv_item_guanzhuniwo_guanzhu_user));
		// No one follows this new account: the fans page says so.
		ListView fans = loaded(a.getWindow().getDecorView(), R.id.lv_guanzhuwode_content);
		assertEquals(0, fans.getCount());
		// The empty-state view is found two parents above the list, in the page's own layout.
		assertEquals(View.VISIBLE, ((View) fans.getParent().getParent()).findViewById(R.id.tv_guanzhu_frament_zanwu)
				.getVisibility());

		// Runs the list's item click listener for position 0; started reads the next intent
		// started for UserActivity.
		lv.performItemClick(r, 0, 0);
		assertEquals(PAINTER, started(a, UserActivity.class).getStringExtra("uid"));
	}

	@Test
	public void fansPageFollowsBackAndUnfollows() throws Exception {
		String[] fan = TestSupport.loginNewUser(app);
		// me is signed in last and is the account whose fans page opens; the fan follows me just
		// before.
		String[] me = TestSupport.loginNewUser(app);
		follow(fan[1], me[0]);
		GuanZhuActivity a = open("1");
		assertEquals(1, ((ViewPager) a.findViewById(R.id.vp_guanzhu_content)).getCurrentItem());
		ListView lv = loaded(a.getWindow().getDecorView(), R.id.lv_guanzhuwode_content);
		assertEquals(1, lv.getCount());
		View r = row(lv, 0);
		assertEquals(fan[0], ((GuanzhuFSntity) lv.getAdapter().getItem(0)).uid);
		assertEquals("关注", text(r, R.id.tv_item_guanzhuniwo_guanzhu_user));
		// The fan's follower count reads "0". Following back makes it "1" and unfollowing makes it
		// "0" again, each only after the server answers, hence the awaits.
		assertEquals("0", text(r, R.id.tv_item_guanzhuniwo_fensi));

		r.findViewById(R.id.tv_item_guanzhuniwo_guanzhu_user).performClick();
		TestSupport.await(() -> "已关注".equals(text(r, R.id.tv_item_guanzhuniwo_guanzhu_user)));
		assertEquals("1", text(r, R.id.tv_item_guanzhuniwo_fensi));
		// follows asks the server, so the check does not rest on the row's text.
		assertTrue(follows(me[1], fan[0]));
		r.findViewById(R.id.tv_item_guanzhuniwo_guanzhu_user).performClick();
		TestSupport.await(() -> "关注".equals(text(r, R.id.tv_item_guanzhuniwo_guanzhu_user)));
		assertEquals("0", text(r, R.id.tv_item_guanzhuniwo_fensi));
		assertFalse(follows(me[1], fan[0]));
	}

	@Test
	public void withoutLoginTheListsFail() throws Exception {
		GuanZhuActivity a = open("0");
		TestSupport.await(() -> "获取数据失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		// Without a login the load fails with a toast, and the list never gets an adapter.
		assertEquals(null, ((ListView) a.findViewById(R.id.lv_wodeguanzhu_content)).getAdapter());
	}
}
