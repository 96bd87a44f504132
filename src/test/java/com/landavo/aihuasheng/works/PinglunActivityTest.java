/*
 * Tests the comments screen of a work. Each test starts it with the work uid, awaits its list
 * adapter, and checks rows, the empty label and the send box against the backend. Tests that need
 * exact counts log in a fresh user and create a fresh work. The tests without a login use the
 * seeded work 2000001. Comments are posted straight to the backend or through the send button, and
 * avatar clicks are checked by the next started intent.
 */
package com.landavo.aihuasheng.works;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.TestSupport;
import com.landavo.aihuasheng.activity.PinglunActivity;
import com.landavo.aihuasheng.activity.UserActivity;
import com.landavo.aihuasheng.ui.PullToRefreshView;

/** Jobs 38 to 40: a work's comments. */
@RunWith(RobolectricTestRunner.class)
public class PinglunActivityTest {

	@Test
	public void listsTheCommentsAndLoadsMoreAtTheFooter() throws Exception {
		String[] me = TestSupport.loginNewUser(RuntimeEnvironment.getApplication());
		String work = Works.newWork(me[1], "评论分页");
		// Eleven comments give a full first page of ten and one more for page 2.
		for (int i = 0; i < 11; i++) {
			TestSupport.post(Works.API + "/reply/new", me[1], "pictures_id", work, "info", "第" + i + "条");
		}
		PinglunActivity a = Works.start(PinglunActivity.class, "uid", work);
		final ListView lv = (ListView) a.findViewById(R.id.lv_pinglun_content);
		ListAdapter ad = Works.awaitAdapter(lv);
		assertEquals(10, ad.getCount());
		// The first row holds the first comment posted, so the earliest comments come first.
		TextView first = (TextView) ad.getView(0, null, lv).findViewById(R.id.tv_item_pinglun_content);
		assertEquals("第0条", first.getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.tv_pinglun_zanwupinglun).getVisibility());

		((PullToRefreshView) a.findViewById(R.id.ptrf)).footerRefreshing();
		// footerRefreshing is called on the view directly rather than by gesture. The second
		// page's one comment makes 11.
		TestSupport.await(() -> lv.getAdapter().getCount() == 11);
	}

	@Test
	public void aWorkWithoutCommentsSaysSo() throws Exception {
		String[] me = TestSupport.loginNewUser(RuntimeEnvironment.getApplication());
		PinglunActivity a = Works.start(PinglunActivity.class, "uid", Works.newWork(me[1], "无评论"));
		Works.awaitAdapter((ListView) a.findViewById(R.id.lv_pinglun_content));
		// A fresh work has no comments, so the empty label shows once the first page returns.
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_pinglun_zanwupinglun).getVisibility());
	}

	@Test
	public void postsACommentThatTheServerKeeps() throws Exception {
		String[] me = TestSupport.loginNewUser(RuntimeEnvironment.getApplication());
		String work = Works.newWork(me[1], "发评论");
		PinglunActivity a = Works.start(PinglunActivity.class, "uid", work);
		final ListView lv = (ListView) a.findViewById(R.id.lv_pinglun_content);
		Works.awaitAdapter(lv);

		((EditText) a.findViewById(R.id.et_pinglun_shurukuang)).setText("画得真好");
		// On success the list gains the new comment and the empty label is hidden.
		a.findViewById(R.id.bt_pinglun_fasong).performClick();
		TestSupport.await(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.tv_pinglun_zanwupinglun).getVisibility());
		// The server keeps the text with the logged-in user as creator, and me[0] is that user's
		// uid.
		JSONArray replys = Works.list(Works.API + "/pictures/" + work + "/replys?page=1", me[1], "replys");
		assertEquals(1, replys.length());
		assertEquals("画得真好", replys.getJSONObject(0).getString("info"));
		assertEquals(me[0], replys.getJSONObject(0).getJSONObject("creator").getString("uid"));
		// The new comment's avatar opens its writer.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.ri_item_pinglun_touxiang).performClick();
		// The avatar of the new comment's row opens the page of its writer, me[0].
		assertEquals(me[0], Works.next(a).getStringExtra("uid"));
	}

	@Test
	public void anEmptyCommentIsRefused() throws Exception {
		PinglunActivity a = Works.start(PinglunActivity.class, "uid", "2000001");
		Works.awaitAdapter((ListView) a.findViewById(R.id.lv_pinglun_content));
		// The box is empty, so the refusal toast is checked at once, with no waiting for a
		// request.
		a.findViewById(R.id.bt_pinglun_fasong).performClick();
		assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void postingWithoutATokenFails() throws Exception {
		// No user is logged in here, so the post is expected to fail.
		PinglunActivity a = Works.start(PinglunActivity.class, "uid", "2000001");
		ListView lv = (ListView) a.findViewById(R.id.lv_pinglun_content);
		final int n = Works.awaitAdapter(lv).getCount();
		((EditText) a.findViewById(R.id.et_pinglun_shurukuang)).setText("路过");
		a.findViewById(R.id.bt_pinglun_fasong).performClick();
		TestSupport.await(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
		// A failed post leaves the row count as it was.
		assertEquals(n, lv.getAdapter().getCount());
	}

	@Test
	public void theAvatarOpensTheCommenter() throws Exception {
		// The expected writer is read from the server's first page, the same page the screen
		// loads.
		JSONArray replys = Works.list(Works.API + "/pictures/2000001/replys?page=1", "", "replys");
		PinglunActivity a = Works.start(PinglunActivity.class, "uid", "2000001");
		ListView lv = (ListView) a.findViewById(R.id.lv_pinglun_content);
		ListAdapter ad = Works.awaitAdapter(lv);
		ad.getView(0, null, lv).findViewById(R.id.ri_item_pinglun_touxiang).performClick();
		Intent i = Works.next(a);
		assertEquals(UserActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(replys.getJSONObject(0).getJSONObject("creator").getString("uid"), i.getStringExtra("uid"));
	}
}
