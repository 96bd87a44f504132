/*
 * Drives the login screen against the stub server. Each test registers fresh accounts over HTTP,
 * fills the fields, clicks, and waits for the activity to finish or for a toast. The where extra
 * picks what happens on success: a broadcast for GuanzhuFrament and an OK result for MainActivity.
 * Each successful login is verified by looking up the stored token on the server. Registration
 * goes through a dialog, the QQ and Weibo buttons go through ShareSDK's platforms, and the last
 * test runs the Ali credential fetch and the IM login that uses it.
 */
package com.landavo.aihuasheng.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.lang.reflect.Method;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.TestSupport;
import com.landavo.aihuasheng.activity.LoginActivity;
import com.landavo.aihuasheng.activity.TiaoKuanActivity;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.chatbiz.LoginSampleHelper;
import com.alibaba.mobileim.login.YWLoginState;

/**
 * Jobs 83-86: account login and its "where" routing, registration, the terms page, QQ and Weibo;
 * job 93: the Ali credential and the IM login with it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private LoginActivity start(String where) {
		Intent i = new Intent(app, LoginActivity.class);
		i.putExtra("where", where);
		// setup() takes the activity to resumed, so the button listeners are live.
		return Robolectric.buildActivity(LoginActivity.class, i).setup().get();
	}

	private static void login(Activity a, String account, String password) {
		((EditText) a.findViewById(R.id.et_login_zhanghao)).setText(account);
		((EditText) a.findViewById(R.id.et_login_mima)).setText(password);
		// Input checks run inside the click, so toasts for bad input can be asserted right after
		// it, with no wait.
		a.findViewById(R.id.bt_login_denglu).performClick();
	}

	/** The stored token is one the server knows, for the stored uid. */
	private static void assertLoggedIn(String uid) throws Exception {
		String token = SPBiz.getToken(RuntimeEnvironment.getApplication());
		// The token must be non-empty, and the profile endpoint must answer code 1 with this uid,
		// so a token stored for another account fails the check.
		assertFalse(token.isEmpty());
		JSONObject profile = TestSupport.get("https://app.example/apis/user/profile", token);
		assertEquals(1, profile.getInt("code"));
		assertEquals(uid, profile.getJSONObject("data").getJSONObject("user").getString("uid"));
	}

	/**
	 * Creates the account through the API and logs in once only to learn its uid; nothing is
	 * stored in the app's preferences.
	 */
	private static String register(String account) throws Exception {
		TestSupport.post("https://api.example/apis/register", null, "user_name", account, "password", "123456");
		return TestSupport.post("https://app.example/apis/login", null, "user_name", account, "password", "123456")
				.getJSONObject("data").getJSONObject("user").getString("uid");
	}

	@Test
	public void accountLoginStoresUidAndTokenAndCloses() throws Exception {
		String account = TestSupport.newAccount();
		String uid = register(account);
		LoginActivity a = start("PicXiangqingActivity");
		login(a, account, "123456");
		// A successful login finishes the screen, and the uid and token are stored by then.
		TestSupport.await(() -> a.isFinishing());
		assertEquals(uid, SPBiz.getUid(app));
		assertLoggedIn(uid);
	}

	@Test
	public void wrongPasswordShows3003Message() throws Exception {
		String account = TestSupport.newAccount();
		register(account);
		LoginActivity a = start("PicXiangqingActivity");
		login(a, account, "654321");
		// The server's rejection reaches the toast through the paused looper, so it is awaited;
		// the token stays the empty string.
		TestSupport.await(() -> "账号或密码错误，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertEquals("", SPBiz.getToken(app));
	}

	@Test
	public void emptyFieldOrShortPasswordIsRefused() throws Exception {
		LoginActivity a = start("PicXiangqingActivity");
		login(a, "", "123456");
		assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
		// Five characters is one short of the six-character minimum.
		login(a, TestSupport.newAccount(), "12345");
		assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
		// Idles a while to show that no request went out and the screen stays open.
		TestSupport.idleFor(300);
		assertFalse(a.isFinishing());
		assertEquals("", SPBiz.getToken(app));
	}

	@Test
	public void fromGuanzhuFramentSendsLoginBroadcast() throws Exception {
		String account = TestSupport.newAccount();
		register(account);
		LoginActivity a = start("GuanzhuFrament");
		login(a, account, "123456");
		TestSupport.await(() -> a.isFinishing());
		boolean sent = false;
		// Scans every broadcast sent through the application for the login action, in any order.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			sent |= "cn.ihuasheng.broadcastreceiverregister.login".equals(i.getAction());
		}
		assertTrue(sent);
	}

	@Test
	public void fromMainActivitySetsOkResult() throws Exception {
		String account = TestSupport.newAccount();
		register(account);
		LoginActivity a = start("MainActivity");
		login(a, account, "123456");
		TestSupport.await(() -> a.isFinishing());
		// MainActivity's caller gets RESULT_OK with an ok extra whose value is ok.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("ok", shadowOf(a).getResultIntent().getStringExtra("ok"));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	private Dialog openRegister(LoginActivity a) {
		a.findViewById(R.id.bt_login_zhuce).performClick();
		// The register button opens a dialog, which is found as the latest one shown.
		return ShadowDialog.getLatestDialog();
	}

	private static void fillRegister(Dialog d, String account, String password, String again) {
		((EditText) d.findViewById(R.id.et_zhuce_zhanghao)).setText(account);
		((EditText) d.findViewById(R.id.et_zhuce_mima)).setText(password);
		((EditText) d.findViewById(R.id.et_zhuce_chongfumima)).setText(again);
		d.findViewById(R.id.bt_zhuce_queren).performClick();
	}

	@Test
	public void registerCreatesAccountAndLogsIn() throws Exception {
		String account = TestSupport.newAccount();
		LoginActivity a = start("PicXiangqingActivity");
		Dialog d = openRegister(a);
		fillRegister(d, account, "123456", "123456");
		// Registration also logs in, closing both the dialog and the screen.
		TestSupport.await(() -> a.isFinishing());
		assertFalse(d.isShowing());
		String uid = SPBiz.getUid(app);
		assertLoggedIn(uid);
		// A fresh login with the same credentials must return the stored uid, showing the account
		// exists on the server.
		JSONObject again = TestSupport.post("https://app.example/apis/login", null, "user_name", account,
				"password", "123456");
		assertEquals(uid, again.getJSONObject("data").getJSONObject("user").getString("uid"));
	}

	@Test
	public void registerChecksFieldsAndExistingAccount() throws Exception {
		String account = TestSupport.newAccount();
		register(account);
		LoginActivity a = start("PicXiangqingActivity");
		Dialog d = openRegister(a);
		// Each bad entry is refused locally in turn: a two-character account, then a
		// five-character password, then a repeat that differs in its last digit.
		fillRegister(d, "ab", "123456", "123456");
		assertEquals("账号不能小于3位", ShadowToast.getTextOfLatestToast());
		fillRegister(d, account, "12345", "12345");
		assertEquals("密码不能小于6位", ShadowToast.getTextOfLatestToast());
		fillRegister(d, account, "123456", "123457");
		assertEquals("重复密码不正确", ShadowToast.getTextOfLatestToast());
		// The fields are valid for an account register() already created, so only the server can
		// refuse; the dialog stays open.
		fillRegister(d, account, "123456", "123456");
		TestSupport.await(() -> "此账号已经注册过了".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(d.isShowing());
		assertEquals("", SPBiz.getToken(app));
	}

	@Test
	public void termsLinkOpensTermsPage() throws Exception {
		LoginActivity a = start("PicXiangqingActivity");
		openRegister(a).findViewById(R.id.tv_zhuce_tiaokuan).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TiaoKuanActivity.class.getName(), next.getComponent().getClassName());
		TiaoKuanActivity t = Robolectric.buildActivity(TiaoKuanActivity.class, next).setup().get();
		// Reads the URL the terms page loaded into its WebView, then fetches it to check that it
		// serves an HTML page.
		String url = shadowOf((WebView) t.findViewById(R.id.wv)).getLastLoadedUrl();
		assertEquals("http://app.example/static/docs/net_protocol.html", url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, conn.getResponseCode());
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		// Copies byte by byte until read returns -1 at the end of the stream.
		for (int b; (b = in.read()) >= 0;) {
			page.write(b);
		}
		assertTrue(page.toString("UTF-8").contains("<html"));
	}

	@Test
	public void qqAndWeiboLoginThroughOauth() throws Exception {
		String[] uids = new String[2];
		String[] types = { "qq", "weibo" };
		for (int k = 0; k < 2; k++) {
			LoginActivity a = start("PicXiangqingActivity");
			// k = 0 taps QQ and k = 1 taps Weibo; each OAuth login finishes the screen once the
			// account is stored.
			a.findViewById(k == 0 ? R.id.tv_login_qq : R.id.tv_login_sina).performClick();
			TestSupport.await(() -> a.isFinishing());
			uids[k] = SPBiz.getUid(app);
			assertLoggedIn(uids[k]);
			// The server keeps the account under the platform's user id.
			Platform p = k == 0 ? new QQ(app) : new SinaWeibo(app);
			JSONObject again = TestSupport.post("https://app.example/apis/oauth/user", null, "open_id",
					p.getDb().getUserId(), "access_token", p.getDb().getToken(), "type", types[k]);
			assertEquals(uids[k], again.getJSONObject("data").getJSONObject("user").getString("uid"));
		}
		// The QQ and Weibo logins must land on two different accounts.
		assertNotEquals(uids[0], uids[1]);
	}

	@Test
	public void aliCredentialAndImLogin() throws Exception {
		String[] me = TestSupport.loginNewUser(app);
		LoginActivity a = start("MainActivity");
		// Nothing in the app calls getAliPassword; it is run as written.
		Method m = LoginActivity.class.getDeclaredMethod("getAliPassword");
		m.setAccessible(true);
		m.invoke(a);
		TestSupport.await(() -> "获取数据成功".equals(ShadowToast.getTextOfLatestToast()));
		// The credential fetched here with my token must equal what the app stored.
		String credential = TestSupport.get("https://app.example/apis/ali/credential", me[1]).getJSONObject("data")
				.getString("credential");
		assertEquals(credential, SPBiz.getAliPwd(app));

		// After aliDenglu, success shows in the IM login state, in the login user id and in the
		// IMPrefsTools preferences, which also keep the credential as password.
		a.aliDenglu();
		TestSupport.await(() -> "Aili登录成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(YWLoginState.success, LoginSampleHelper.getInstance().getIMKit().getIMCore().getLoginState());
		assertEquals(me[0], LoginSampleHelper.getInstance().getIMKit().getIMCore().getLoginUserId());
		SharedPreferences prefs = app.getSharedPreferences("IMPrefsTools", 0);
		assertEquals(me[0], prefs.getString("userId", null));
		assertEquals(credential, prefs.getString("password", null));
	}
}
