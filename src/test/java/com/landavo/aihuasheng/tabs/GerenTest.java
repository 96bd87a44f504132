/*
 * Checks the fourth main tab, the user's own profile page, and the links on it. startLoaded logs
 * in a fresh user, sets an introduction on the server, fetches the profile back and opens the tab
 * until its name label matches. Later asserts compare labels and launched screens with that
 * fetched profile. The profile lives in fields that startLoaded fills and the helpers read, so
 * every test calls startLoaded first, except the one that checks a failed load.
 */
package com.landavo.aihuasheng.tabs;

import static com.landavo.aihuasheng.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.TestSupport;
import com.landavo.aihuasheng.activity.GuanZhuActivity;
import com.landavo.aihuasheng.activity.MainActivity;
import com.landavo.aihuasheng.activity.SheZhiActivity;
import com.landavo.aihuasheng.activity.ShenXingActivity;
import com.landavo.aihuasheng.activity.ShouCangActivity;
import com.landavo.aihuasheng.activity.TuPianShangChuanActivity;
import com.landavo.aihuasheng.activity.UserActivity;
import com.landavo.aihuasheng.activity.XiuGaiZLActivity;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.entity.UserEntity;

/** Jobs 24-31: tab 4, my profile and its links. */
@RunWith(RobolectricTestRunner.class)
public class GerenTest {

	/**
	 * Filled by startLoaded; uid is the login's index 0 and profile the user object of the profile
	 * reply.
	 */
	private MainActivity a;
	private String uid;
	private JSONObject profile;

	/** Logs in a fresh user with an introduction, opens tab 4 and waits for the profile. */
	private void startLoaded() throws Exception {
		String[] user = TestSupport.loginNewUser(RuntimeEnvironment.getApplication());
		uid = user[0];
		// Set before the tab opens so the qianming label has a known value to check.
		TestSupport.post("https://app.example/apis/user/update", user[1], "introduction", "喜欢画画");
		profile = TestSupport.get("https://app.example/apis/user/profile", user[1]).getJSONObject("data")
				.getJSONObject("user");
		a = Tabs.start();
		a.findViewById(R.id.ll_main_geren).performClick();
		// The null check covers the moment before the tab's views exist; the name match shows the
		// profile reply has been applied.
		await(() -> a.findViewById(R.id.tv_geren_name) != null && profile.getString("nick_name").equals(text(R.id.tv_geren_name)));
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Each call consumes one started activity, so clicks must be checked in the order they were
	 * made.
	 */
	private Intent click(int id, Class<?> screen) {
		a.findViewById(id).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void profileShowsServerData() throws Exception {
		startLoaded();
		assertEquals("喜欢画画", text(R.id.tv_geren_qianming));
		assertEquals(profile.getString("following_count"), text(R.id.tv_geren_guanzhu));
		assertEquals(profile.getString("follower_count"), text(R.id.tv_geren_fensi));
		assertEquals(profile.getString("pictures_count"), text(R.id.tv_geren_zuopinshu));
		assertEquals(profile.getString("like_count"), text(R.id.tv_geren_zan));
		// Loading the profile also stores its avatar in preferences.
		assertEquals(profile.getString("avatar"), SPBiz.getAvatar(a));
	}

	@Test
	public void linksOpenTheirScreens() throws Exception {
		startLoaded();
		click(R.id.iv_geren_tupianshangchuan, TuPianShangChuanActivity.class);
		assertEquals(uid, click(R.id.rl_geren_xiugaiziliao, UserActivity.class).getStringExtra("uid"));
		assertEquals(uid, click(R.id.ll_geren_zuopinshu, UserActivity.class).getStringExtra("uid"));
		// Both guanzhu controls pass type "0" and the fensi row passes "1" to the same screen.
		assertEquals("0", click(R.id.ll_geren_guanzhu, GuanZhuActivity.class).getStringExtra("type"));
		assertEquals("0", click(R.id.tv_geren_guanzhu_xq, GuanZhuActivity.class).getStringExtra("type"));
		assertEquals("1", click(R.id.ll_geren_fensi, GuanZhuActivity.class).getStringExtra("type"));
		click(R.id.tv_geren_wodeshoucang, ShouCangActivity.class);
		click(R.id.tv_geren_shezhi, SheZhiActivity.class);
	}

	@Test
	public void profileAndIdentityOpenWithTheLoadedProfile() throws Exception {
		startLoaded();
		// The screen receives the loaded profile as a serialized UserEntity.
		UserEntity entity = (UserEntity) click(R.id.tv_geren_gerenziliao, XiuGaiZLActivity.class)
				.getSerializableExtra("entity");
		assertEquals(profile.getString("nick_name"), entity.nick_name);
		entity = (UserEntity) click(R.id.tv_geren_shenxing, ShenXingActivity.class).getSerializableExtra("entity");
		assertEquals(profile.getString("nick_name"), entity.nick_name);
	}

	@Test
	public void profileAndIdentityWaitWhileTheProfileFails() throws Exception {
		// A token the server does not know: the profile does not load.
		SPBiz.setToken(RuntimeEnvironment.getApplication(), "no-such-token");
		a = Tabs.start();
		a.findViewById(R.id.ll_main_geren).performClick();
		await(() -> "获取数据失败，请重试".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// Without a loaded profile the first link only shows a wait toast and the second starts
		// nothing.
		a.findViewById(R.id.tv_geren_gerenziliao).performClick();
		assertEquals("正在加载中,请稍等....", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.tv_geren_shenxing).performClick();
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}
}
