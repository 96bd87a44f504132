/*
 * Checks GengduoActivity's hot works list and the actions on its rows. Each test starts the screen
 * through the works helpers and waits for the list's adapter. Row views are built fresh from the
 * adapter and clicked directly, and started screens are read through Works.next. Like and dislike
 * are checked against the server's per-user flags, which needs a freshly logged-in user; without
 * one, the row buttons open the login screen.
 */
package com.landavo.aihuasheng.works;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.TestSupport;
import com.landavo.aihuasheng.activity.GengduoActivity;
import com.landavo.aihuasheng.activity.LoginActivity;
import com.landavo.aihuasheng.activity.PicXiangqingActivity;
import com.landavo.aihuasheng.activity.UserActivity;
import com.landavo.aihuasheng.entity.GuangZhuEntity;
import com.landavo.aihuasheng.ui.PullToRefreshView;

/** Job 63, hot works, and job 57, the row actions of the picture lists. */
@RunWith(RobolectricTestRunner.class)
public class GengduoActivityTest {

	/**
	 * Ends with "?" so that query parameters such as the page number can be appended directly.
	 */
	private static final String HOT = Works.API + "/pictures/hot?";

	@Test
	public void listsHotWorksPageByPageAndOpensOne() throws Exception {
		JSONArray first = Works.list(HOT + "page=1", "", "pictures");
		GengduoActivity a = Works.start(GengduoActivity.class);
		final ListView lv = (ListView) a.findViewById(R.id.lv_gengduo_content);
		ListAdapter ad = Works.awaitAdapter(lv);
		assertEquals(first.length(), ad.getCount());
		// The row's title must match the title of the server's first work.
		TextView title = (TextView) ad.getView(0, null, lv).findViewById(R.id.tv_item_guanzhu_title);
		assertEquals(first.getJSONObject(0).getString("title"), title.getText().toString());

		// The count expected after two pages is read from the server before the footer refresh is
		// called directly on the refresh view.
		final int two = Works.count(HOT, "", "pictures", 2);
		((PullToRefreshView) a.findViewById(R.id.ptrf)).footerRefreshing();
		// Waits on the list's current adapter, since the new page arrives asynchronously.
		TestSupport.await(() -> lv.getAdapter().getCount() == two);

		lv.performItemClick(ad.getView(0, null, lv), 0, 0);
		Intent i = Works.next(a);
		assertEquals(PicXiangqingActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(((GuangZhuEntity) ad.getItem(0)).uid, i.getStringExtra("uid"));
	}

	@Test
	public void retryImageLoadsAgain() throws Exception {
		GengduoActivity a = Works.start(GengduoActivity.class);
		Works.awaitAdapter((ListView) a.findViewById(R.id.lv_gengduo_content));
		final View anim = a.findViewById(R.id.fl_fragment_anim);
		a.findViewById(R.id.iv_fragment_fail_msg).performClick();
		// The click shows the loading frame at once, before any request returns, and the frame
		// must be hidden again when the reload ends.
		assertEquals(View.VISIBLE, anim.getVisibility());
		TestSupport.await(() -> anim.getVisibility() == View.GONE);
	}

	@Test
	public void rowLikeAndDislikeToggleOnTheServer() throws Exception {
		String[] me = TestSupport.loginNewUser(RuntimeEnvironment.getApplication());
		GengduoActivity a = Works.start(GengduoActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.lv_gengduo_content);
		ListAdapter ad = Works.awaitAdapter(lv);
		// The server is later asked about this same work by uid, so the flags checked are those of
		// the clicked row.
		String uid = ((GuangZhuEntity) ad.getItem(0)).uid;
		View row = ad.getView(0, null, lv);
		final TextView zan = (TextView) row.findViewById(R.id.tv_item_guanzhu_zan);
		final TextView cai = (TextView) row.findViewById(R.id.tv_item_guanzhu_cai);
		// The expected labels come from what the row shows before any click, so a row showing 7
		// likes must end at "8".
		final String likes = String.valueOf(Integer.parseInt(zan.getText().toString()) + 1);
		final String dislikes = String.valueOf(Integer.parseInt(cai.getText().toString()) + 1);

		zan.performClick();
		// Both clicks are sent before waiting, and the wait ends only when both labels have moved.
		cai.performClick();
		TestSupport.await(() -> zan.getText().toString().equals(likes) && cai.getText().toString().equals(dislikes));
		JSONObject pic = TestSupport.get(Works.API + "/pictures/" + uid, me[1])
				.getJSONObject("data").getJSONObject("pictures");
		// is_like and is_dislike are both set at the same time, so here the two actions do not
		// exclude each other.
		assertEquals(true, pic.get("is_like"));
		assertEquals(true, pic.get("is_dislike"));

		zan.performClick();
		// A second like click undoes the like: the test waits for the label to leave the raised
		// number, then expects the server flag to be false.
		TestSupport.await(() -> !zan.getText().toString().equals(likes));
		assertEquals(false, TestSupport.get(Works.API + "/pictures/" + uid, me[1])
				.getJSONObject("data").getJSONObject("pictures").get("is_like"));
	}

	@Test
	public void rowActionsWithoutATokenOpenLogin() throws Exception {
		GengduoActivity a = Works.start(GengduoActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.lv_gengduo_content);
		View row = Works.awaitAdapter(lv).getView(0, null, lv);
		// Each button is checked in turn, and its started intent is read before the next click so
		// the intents stay paired with their clicks.
		for (int id : new int[] { R.id.tv_item_guanzhu_zan, R.id.tv_item_guanzhu_cai }) {
			row.findViewById(id).performClick();
			Intent i = Works.next(a);
			assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
			// The login screen receives "GengduoActivity" as its "where" extra.
			assertEquals("GengduoActivity", i.getStringExtra("where"));
		}
	}

	@Test
	public void rowAvatarOpensThePainter() throws Exception {
		GengduoActivity a = Works.start(GengduoActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.lv_gengduo_content);
		ListAdapter ad = Works.awaitAdapter(lv);
		ad.getView(0, null, lv).findViewById(R.id.ri_item_guanzhu_touxiang).performClick();
		Intent i = Works.next(a);
		assertEquals(UserActivity.class.getName(), i.getComponent().getClassName());
		// The avatar opens the page of the work's creator, by creator_uid rather than the work's
		// own uid.
		assertEquals(((GuangZhuEntity) ad.getItem(0)).creator_uid, i.getStringExtra("uid"));
	}
}
