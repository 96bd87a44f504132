/*
 * Drives MainActivity under Robolectric to check that the ll_main_geren tab is gated by login and
 * that logout brings back the GuangchangFrament tab. The first test registers a fresh account,
 * taps the tab while logged out, logs in through a separately built LoginActivity, and then hands
 * its result back to MainActivity with receiveResult. The second test starts logged in, opens
 * SheZhiActivity from GerenFrament's settings entry and logs out there. Both tests tell the shown
 * tab apart by the class of the fragment that the tab helper returns.
 */
package com.landavo.aihuasheng.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.TestSupport;
import com.landavo.aihuasheng.activity.LoginActivity;
import com.landavo.aihuasheng.activity.MainActivity;
import com.landavo.aihuasheng.activity.SheZhiActivity;
import com.landavo.aihuasheng.fragment.GerenFrament;
import com.landavo.aihuasheng.fragment.GuangchangFrament;

/** Jobs 2-3: the "me" tab behind login, and the return to tab 1 on logout. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLoginTest {

	/**
	 * Returns the fragment that currently fills the ll_content container, or null if none is
	 * attached yet.
	 */
	private static Fragment tab(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.ll_content);
	}

	@Test
	public void meTabOpensLoginThenTab4() throws Exception {
		String account = TestSupport.newAccount();
		// Registers the account on the server first, so the later login has a real user to accept.
		TestSupport.post("https://api.example/apis/register", null, "user_name", account, "password", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_main_geren).performClick();
		// While logged out, the tap must start LoginActivity for a result instead of switching
		// tabs. The asserts below pin the target class, the "where" extra and request code 1.
		ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals("MainActivity", next.intent.getStringExtra("where"));
		assertEquals(1, next.requestCode);
		// Nothing switches before login: the first tab is still shown.
		assertTrue(tab(main) instanceof GuangchangFrament);

		// LoginActivity is built from the very intent MainActivity sent, so it sees the same
		// extras.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next.intent).setup().get();
		((EditText) login.findViewById(R.id.et_login_zhanghao)).setText(account);
		((EditText) login.findViewById(R.id.et_login_mima)).setText("123456");
		login.findViewById(R.id.bt_login_denglu).performClick();
		// Login goes through the server, so the test waits for LoginActivity to finish instead of
		// asserting right after the click.
		TestSupport.await(() -> login.isFinishing());
		// Delivers LoginActivity's own result code and intent to MainActivity by hand. Only after
		// this can the tab switch to GerenFrament.
		shadowOf(main).receiveResult(next.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		TestSupport.await(() -> tab(main) instanceof GerenFrament);
	}

	@Test
	public void logoutReturnsToTab1() throws Exception {
		// Logged in beforehand, the same tap switches straight to GerenFrament.
		TestSupport.loginNewUser(RuntimeEnvironment.getApplication());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_main_geren).performClick();
		// The fragment's view must exist before its settings entry can be found.
		TestSupport.await(() -> tab(main) instanceof GerenFrament && tab(main).getView() != null);
		tab(main).getView().findViewById(R.id.tv_geren_shezhi).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SheZhiActivity.class.getName(), next.getComponent().getClassName());

		// No result goes back from SheZhiActivity, so the tab change awaited below has to come
		// from the logout itself.
		SheZhiActivity shezhi = Robolectric.buildActivity(SheZhiActivity.class, next).setup().get();
		shezhi.findViewById(R.id.tv_shezhi_zhuxiao).performClick();
		TestSupport.await(() -> tab(main) instanceof GuangchangFrament);
		// Besides the fragment, the first tab's label must take the mainxuanzhong colour again.
		assertEquals(main.getResources().getColor(R.color.mainxuanzhong),
				((TextView) main.findViewById(R.id.ll_main_guangchang)).getCurrentTextColor());
	}
}
