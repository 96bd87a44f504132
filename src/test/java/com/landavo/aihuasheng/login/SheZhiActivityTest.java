/*
 * Checks the platform binding rows and the logout of SheZhiActivity, for a freshly logged-in user.
 * The binding state is read two ways: from each row's left drawable, through mark, and from the
 * ShareSDK Platform's isValid. A second activity is opened to confirm that a bound state is shown
 * again on launch. Logout is judged by its effects: the SPBiz fields emptied, a logout broadcast,
 * a toast, and the server rejecting the old token.
 */
package com.landavo.aihuasheng.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.TestSupport;
import com.landavo.aihuasheng.activity.SheZhiActivity;
import com.landavo.aihuasheng.biz.SPBiz;

/** Jobs 78-79: binding QQ and Weibo, and logout. */
@RunWith(RobolectricTestRunner.class)
public class SheZhiActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private SheZhiActivity start() {
		return Robolectric.buildActivity(SheZhiActivity.class, new Intent(app, SheZhiActivity.class)).setup().get();
	}

	/** The check mark drawn left of a platform's row. */
	private static int mark(TextView tv) {
		// Index 0 of getCompoundDrawables is the left drawable. Its source resource id tells the
		// two marks apart: shouquan_weixuanzhong before binding, shouquan_xuanzhong after.
		return shadowOf(tv.getCompoundDrawables()[0]).getCreatedFromResId();
	}

	@Test
	public void bindAndUnbindQQAndWeibo() throws Exception {
		TestSupport.loginNewUser(app);
		// rows and plats are parallel arrays: index 0 pairs the QQ row with QQ, and index 1 pairs
		// the Weibo row with SinaWeibo.
		int[] rows = { R.id.ck_shezhi_qq_shouquan, R.id.ck_shezhi_weibo_shouquan };
		Platform[] plats = { new QQ(app), new SinaWeibo(app) };
		for (int k = 0; k < 2; k++) {
			// Each platform gets a fresh activity, so its row starts from the unbound mark.
			SheZhiActivity a = start();
			TextView row = (TextView) a.findViewById(rows[k]);
			assertEquals(R.drawable.shouquan_weixuanzhong, mark(row));
			row.performClick();
			// Binding completes later than the click, so the test waits for the mark before
			// checking the platform.
			TestSupport.await(() -> mark(row) == R.drawable.shouquan_xuanzhong);
			assertTrue(plats[k].isValid());

			// Opened again, the screen shows the bound account.
			TextView again = (TextView) start().findViewById(rows[k]);
			// A newly created screen must also reach the bound mark, read from the platform's
			// stored state.
			TestSupport.await(() -> mark(again) == R.drawable.shouquan_xuanzhong);

			// Clicking a bound row unbinds it at once: the mark and isValid change with no wait.
			row.performClick();
			assertEquals(R.drawable.shouquan_weixuanzhong, mark(row));
			assertFalse(plats[k].isValid());
		}
	}

	@Test
	public void logoutClearsLoginAndTellsTheApp() throws Exception {
		// Index 1 of loginNewUser's result is the token, kept so the server can be queried after
		// logout.
		String token = TestSupport.loginNewUser(app)[1];
		// The avatar and the setAliPwd value are set too, so the test shows that logout clears
		// more than the login fields.
		SPBiz.setAvatar(app, "http://cdn.example/a.png");
		SPBiz.setAliPwd(app, "secret");
		SheZhiActivity a = start();
		a.findViewById(R.id.tv_shezhi_zhuxiao).performClick();
		assertTrue(a.isFinishing());
		assertEquals("", SPBiz.getToken(app));
		assertEquals("", SPBiz.getUid(app));
		assertEquals("", SPBiz.getAvatar(app));
		assertEquals("", SPBiz.getAliPwd(app));
		boolean sent = false;
		// Other broadcasts may have been sent, so every recorded intent is scanned for the logout
		// action.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			sent |= "cn.ihuasheng.funnymoment.action.logout".equals(i.getAction());
		}
		assertTrue(sent);
		// The toast needs a wait, unlike the local clearing checked above.
		TestSupport.await(() -> "注销成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server no longer knows the token.
		assertEquals(401, TestSupport.get("https://app.example/apis/user/profile", token).getInt("code"));
	}
}
