/*
 * Drives MainActivity under Robolectric through its bottom bar. Each test starts the activity with
 * Tabs.start or an ActivityController, then acts on it with a click, a broadcast, a key press, an
 * activity result or a configuration change. It then polls with TestSupport.await until the
 * fragment at R.id.ll_content and the lists inside it reach the expected state. Tab lists fill
 * asynchronously, so checks on their contents wait instead of asserting at once. Tabs.count
 * returns 0 while a list or its adapter is missing.
 */
package com.landavo.aihuasheng.tabs;

import static com.landavo.aihuasheng.TestSupport.await;
import static com.landavo.aihuasheng.tabs.Tabs.count;
import static com.landavo.aihuasheng.tabs.Tabs.shown;
import static com.landavo.aihuasheng.tabs.Tabs.start;
import static com.landavo.aihuasheng.tabs.Tabs.textColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.TestSupport;
import com.landavo.aihuasheng.activity.LoginActivity;
import com.landavo.aihuasheng.activity.MainActivity;
import com.landavo.aihuasheng.fragment.FaxianFrament;
import com.landavo.aihuasheng.fragment.GerenFrament;
import com.landavo.aihuasheng.fragment.GuangchangFrament;
import com.landavo.aihuasheng.fragment.TuijianFrament;

/** Jobs 1-4: the bottom tabs, the login gate of tab 4, the logout broadcast and the back key. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void tabsSwapAndTab1IsFilledAgain() throws Exception {
		final MainActivity a = start();
		assertTrue(shown(a) instanceof GuangchangFrament);
		// Waits until both the grid and the list of the first tab have adapters with items, since
		// each is filled by its own load.
		await(() -> count(a, R.id.gv_guangchang_content) > 0 && count(a, R.id.lv_zhanting_content) > 0);
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
		// finds page 0 of the pager. It is kept to compare with the page built after returning to
		// this tab.
		Fragment firstPage = a.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.vp_guangchang_content + ":0");

		a.findViewById(R.id.ll_main_faxian).performClick();
		await(() -> shown(a) instanceof FaxianFrament && count(a, R.id.lv_huashi_content) > 0);
		// The carousel timer of the page that went is stopped.
		assertTrue(((ExecutorService) ReflectionHelpers.getField(firstPage, "scheduledExecutorService")).isShutdown());
		// The selected tab label takes the mainxuanzhong colour. Both sides are the int colours
		// returned by getColor and getCurrentTextColor.
		int red = a.getResources().getColor(R.color.mainxuanzhong);
		assertEquals(red, textColor(a, R.id.ll_main_faxian));
		assertTrue(red != textColor(a, R.id.ll_main_guangchang));

		a.findViewById(R.id.ll_main_guangchang).performClick();
		await(() -> shown(a) instanceof GuangchangFrament && count(a, R.id.gv_guangchang_content) > 0
				&& count(a, R.id.lv_zhanting_content) > 0);
		assertEquals(red, textColor(a, R.id.ll_main_guangchang));
		// The page shown is a new one, in the new pager.
		Fragment page = a.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.vp_guangchang_content + ":0");
		assertTrue(page instanceof TuijianFrament);
		// Returning to the tab builds a new page instance instead of reattaching the old one.
		assertNotSame(firstPage, page);
		// The parent check shows the new page sits inside the pager that is in the layout now.
		assertSame(a.findViewById(R.id.vp_guangchang_content), page.getView().getParent());
	}

	/** Turns the device: the activity is made anew from its saved state, as Android does. */
	private static MainActivity rotate(ActivityController<MainActivity> c) {
		// Copies the current configuration so that orientation is the only value that changes.
		Configuration conf = new Configuration(c.get().getResources().getConfiguration());
		// Landscape becomes portrait and any other value becomes landscape, so each call is a real
		// change.
		conf.orientation = conf.orientation == Configuration.ORIENTATION_LANDSCAPE
				? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
		// visible() attaches the window, so findViewById and clicks reach the views of the
		// instance that get() returns after the change.
		return c.configurationChange(conf).visible().get();
	}

	@Test
	public void rotationOnTab1AndTab3ShowsTheStartTabFilledAgain() throws Exception {
		// The controller is kept because rotate needs it, and each rotation replaces the activity
		// that get() returns.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		await(() -> count(c.get(), R.id.gv_guangchang_content) > 0 && count(c.get(), R.id.lv_zhanting_content) > 0);
		final MainActivity a = rotate(c);
		await(() -> count(a, R.id.gv_guangchang_content) > 0 && count(a, R.id.lv_zhanting_content) > 0);

		a.findViewById(R.id.ll_main_faxian).performClick();
		await(() -> shown(a) instanceof FaxianFrament && count(a, R.id.lv_huashi_content) > 0);
		// MainActivity opens tab 1 on every create, a turn included.
		final MainActivity b = rotate(c);
		await(() -> shown(b) instanceof GuangchangFrament && count(b, R.id.gv_guangchang_content) > 0
				&& count(b, R.id.lv_zhanting_content) > 0);
	}

	@Test
	public void meTabWithoutTokenOpensLoginAndItsResultOpensTab4() throws Exception {
		final MainActivity a = start();
		a.findViewById(R.id.ll_main_geren).performClick();
		// With no stored token, the tab 4 click starts LoginActivity for a result instead of
		// switching fragments. The test reads that intent, its "where" extra and request code 1.
		ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals("MainActivity", login.intent.getStringExtra("where"));
		assertEquals(1, login.requestCode);
		// Lets pending work run, so the next check shows the bar stayed on the first tab.
		TestSupport.idleFor(100);
		assertTrue(shown(a) instanceof GuangchangFrament);

		// LoginActivity stores the token and answers RESULT_OK with "ok".
		TestSupport.loginNewUser(a);
		// Robolectric matches the result to the intent started for it, so onActivityResult runs
		// with request code 1 and the "ok" extra.
		shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("ok", "ok"));
		await(() -> shown(a) instanceof GerenFrament);
		assertEquals(a.getResources().getColor(R.color.mainxuanzhong), textColor(a, R.id.ll_main_geren));
	}

	@Test
	public void logoutBroadcastReturnsToTab1() throws Exception {
		final MainActivity a = start();
		a.findViewById(R.id.ll_main_faxian).performClick();
		await(() -> shown(a) instanceof FaxianFrament);
		// The logout action goes out as an app-wide broadcast. The activity's receiver switches
		// back to the first tab and its label colour.
		a.sendBroadcast(new Intent("cn.ihuasheng.funnymoment.action.logout"));
		await(() -> shown(a) instanceof GuangchangFrament);
		assertEquals(a.getResources().getColor(R.color.mainxuanzhong), textColor(a, R.id.ll_main_guangchang));
		assertTrue(a.getResources().getColor(R.color.mainxuanzhong) != textColor(a, R.id.ll_main_faxian));
	}

	@Test
	public void backKeyAsksBeforeLeaving() throws Exception {
		MainActivity a = start();
		// A true return means the back key was consumed, so the activity asks with a dialog
		// instead of finishing.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("退出应用？", shadowOf(dialog).getMessage().toString());
		assertTrue(!a.isFinishing());
		// Other keys, such as volume, keep their default handling.
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}
}
