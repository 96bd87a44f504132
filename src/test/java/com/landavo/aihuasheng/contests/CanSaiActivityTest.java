/*
 * Exercises the screen that lists a user's works entered and not entered in one competition; its
 * two pages live in a ViewPager. Each test registers a fresh user, creates works through the stub
 * server as the upload screen would, and opens the screen with cansai set to 2. Tapping a cell's
 * title enters or withdraws that work. The tests wait for the grid to shrink, read the toast, and
 * confirm with held() that the server's own counts changed.
 */
package com.landavo.aihuasheng.contests;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.TestSupport;
import com.landavo.aihuasheng.activity.CanSaiActivity;
import com.landavo.aihuasheng.entity.CansaiEntity;
import com.landavo.aihuasheng.ui.PullToRefreshView;

/** Jobs 58-62: my works entered and not entered in a competition; entering and withdrawing one. */
@RunWith(RobolectricTestRunner.class)
public class CanSaiActivityTest {

	/**
	 * Competition ids: the tests enter works in OPEN and expect entering CLOSED to fail.
	 */
	private static final String OPEN = "3000002", CLOSED = "3000003";

	private final Application app = RuntimeEnvironment.getApplication();

	private CanSaiActivity start(String comp, String cansai) {
		Intent i = new Intent(app, CanSaiActivity.class);
		i.putExtra("uid", comp);
		i.putExtra("cansai", cansai);
		return Robolectric.buildActivity(CanSaiActivity.class, i).setup().get();
	}

	/** The root of a pager page, found by FragmentPagerAdapter's tag. */
	private static View page(CanSaiActivity a, int position) {
		// FragmentPagerAdapter tags each page as android:switcher:<pager id>:<position>, so this
		// finds page 0 (entered) or page 1 (not entered) without going through the adapter; the
		// page must already have been created.
		return a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp_cansai_content + ":" + position).getView();
	}

	private static int count(GridView gv) {
		// Returns -1 before the page has an adapter, so waiting for a count of 0 cannot pass while
		// the page is still loading.
		return gv.getAdapter() == null ? -1 : gv.getAdapter().getCount();
	}

	/** Taps the title of a cell, which enters or withdraws that work. */
	private static void tapTitle(GridView gv, int position) {
		// Builds a new cell for the position through the adapter and clicks its title view
		// directly, so no layout pass is needed.
		gv.getAdapter().getView(position, null, gv).findViewById(R.id.tv_cansai_title).performClick();
	}

	/** How many of my works the server holds as entered (or not) in the competition. */
	private static int held(String[] me, String comp, boolean in) throws Exception {
		// is_join is appended as true or false, and the count covers only page 1 of the server's
		// reply.
		return TestSupport.get("http://pictures.example/apis/user/" + me[0] + "/competition/" + comp
				+ "/pictures?page=1&is_join=" + in, me[1]).getJSONObject("data").getJSONArray("pictures").length();
	}

	@Test
	public void enterAWorkThenWithdrawIt() throws Exception {
		String[] me = TestSupport.loginNewUser(app);
		newWork(me[1], "参赛作品一");
		newWork(me[1], "参赛作品二");
		CanSaiActivity a = start(OPEN, "2");
		GridView notIn = (GridView) page(a, 1).findViewById(R.id.gv_weicansai_content);
		// Both new works start on the not-entered page.
		TestSupport.await(() -> count(notIn) == 2);
		// Keeps the uid of the work about to be entered so it can be found on the entered page
		// later.
		String first = ((CansaiEntity) notIn.getAdapter().getItem(0)).uid;

		tapTitle(notIn, 0);
		// Entering moves the work off this page, so 2 becomes 1, and the server then holds 1 work
		// as entered.
		TestSupport.await(() -> count(notIn) == 1);
		assertEquals("参赛成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, held(me, OPEN, true));

		// Switches to the entered page.
		a.findViewById(R.id.tv_cansai_canjia).performClick();
		View entered = page(a, 0);
		GridView in = (GridView) entered.findViewById(R.id.gv_cansai_content);
		TestSupport.await(() -> count(in) == 1);
		assertEquals(first, ((CansaiEntity) in.getAdapter().getItem(0)).uid);
		// The footer finds no further page; the entry stays, without the empty notice.
		Fragment inPage = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_cansai_content + ":0");
		((PullToRefreshView) entered.findViewById(R.id.ptrf)).footerRefreshing();
		// Reads the page fragment's private isLoading field by reflection, waiting until the
		// footer load is over before checking the notice.
		TestSupport.await(() -> !(Boolean) ReflectionHelpers.getField(inPage, "isLoading"));
		assertEquals(View.GONE, entered.findViewById(R.id.tv_cansai_frament_zanwu).getVisibility());

		tapTitle(in, 0);
		// Withdrawing empties the entered page, which then shows its empty notice; the server
		// holds 0 works as entered and both as not entered.
		TestSupport.await(() -> count(in) == 0);
		assertEquals("取消参赛成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, entered.findViewById(R.id.tv_cansai_frament_zanwu).getVisibility());
		assertEquals(0, held(me, OPEN, true));
		assertEquals(2, held(me, OPEN, false));
	}

	@Test
	public void enteringAFinishedCompetitionFails() throws Exception {
		String[] me = TestSupport.loginNewUser(app);
		newWork(me[1], "迟到的作品");
		CanSaiActivity a = start(CLOSED, "2");
		GridView notIn = (GridView) page(a, 1).findViewById(R.id.gv_weicansai_content);
		TestSupport.await(() -> count(notIn) == 1);
		tapTitle(notIn, 0);
		// The failure toast is awaited rather than asserted at once, because the reply comes back
		// through the looper.
		TestSupport.await(() -> "参赛失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, held(me, CLOSED, true));
	}

	/** Makes a work with one uploaded image, as the upload screen does; returns its uid. */
	private static String newWork(String token, String title) throws Exception {
		// Creates the work first and takes its uid. It then fetches an upload token and key,
		// uploads bytes under that key, and attaches the key to the work as a picture via
		// parent_id.
		String uid = TestSupport.post("http://app.example/apis/pictures/new", token, "title", title)
				.getJSONObject("data").getJSONObject("pictures").getString("uid");
		JSONObject up = TestSupport.get("http://app.example/apis/qiniu/images/token", token).getJSONObject("data");
		String key = up.getString("save_key");
		upload(up.getString("uptoken"), key);
		TestSupport.post("http://app.example/apis/picture/new", token, "parent_id", uid, "pic_url", key);
		return uid;
	}

	/** Qiniu's form upload of a few bytes under key. */
	private static void upload(String token, String key) throws Exception {
		// Multipart boundary. Each part opens with -- followed by it, and the body ends with --
		// followed by it and then --.
		String b = "----contests";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String[] part : new String[][] { { "token", token }, { "key", key } }) {
			body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + part[0] + "\"\r\n\r\n" + part[1]
					+ "\r\n").getBytes("UTF-8"));
		}
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\n"
				+ "Content-Type: image/png\r\n\r\n").getBytes("UTF-8"));
		body.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
		HttpURLConnection conn = (HttpURLConnection) new URL("http://upload.qiniu.com/").openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		OutputStream out = conn.getOutputStream();
		body.writeTo(out);
		out.close();
		// Only the status is checked; the work refers to the image by the key from the token
		// request, not by anything in this response.
		assertEquals(200, conn.getResponseCode());
	}
}
