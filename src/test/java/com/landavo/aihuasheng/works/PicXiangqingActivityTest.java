/*
 * Exercises a work's detail screen against the backend. Each test starts it with a work uid, waits
 * until the first reply sets the list adapter, and reads the header, the image rows and the
 * picture-reply grid held in the list footer. Toggle and paging tests log in a fresh user and
 * create works of their own, so counts start at zero. Where existing data is only read, the seeded
 * work is used. Clicks that launch screens are checked through the next started intent, which
 * Works.next consumes.
 */
package com.landavo.aihuasheng.works;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.TestSupport;
import com.landavo.aihuasheng.activity.ImageActivity;
import com.landavo.aihuasheng.activity.LoginActivity;
import com.landavo.aihuasheng.activity.PicXiangqingActivity;
import com.landavo.aihuasheng.activity.PinglunActivity;
import com.landavo.aihuasheng.ui.OnlyFootRefreshView;

/** Jobs 32 to 37: a work's detail, its picture replies, toggles, images, comments and sharing. */
@RunWith(RobolectricTestRunner.class)
public class PicXiangqingActivityTest {

	/**
	 * A work the backend already holds, with images and picture replies.
	 */
	private static final String SEEDED = "2000001";

	/**
	 * Returns only after the first server reply has given the list an adapter, so callers can read
	 * rows at once.
	 */
	private PicXiangqingActivity open(String uid) throws Exception {
		PicXiangqingActivity a = Works.start(PicXiangqingActivity.class, "uid", uid);
		Works.awaitAdapter((ListView) a.findViewById(R.id.lv_guanzhu_content));
		return a;
	}

	private static HeaderViewListAdapter adapter(PicXiangqingActivity a) {
		// The list has header and footer views, so its adapter is a HeaderViewListAdapter wrapping
		// the image adapter.
		return (HeaderViewListAdapter) ((ListView) a.findViewById(R.id.lv_guanzhu_content)).getAdapter();
	}

	/** The picture-reply grid in the list's footer. */
	private static GridView grid(PicXiangqingActivity a) {
		// The footer is the last position of the wrapping adapter, and building its view reaches
		// the grid inside it.
		HeaderViewListAdapter ad = adapter(a);
		ListView lv = (ListView) a.findViewById(R.id.lv_guanzhu_content);
		return (GridView) ad.getView(ad.getCount() - 1, null, lv).findViewById(R.id.gv_pic_xiangqing_tuping_content);
	}

	private static String text(PicXiangqingActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheWorkWithItsImagesCountsAndPictureReplies() throws Exception {
		JSONObject data = TestSupport.get(Works.API + "/pictures/" + SEEDED, "").getJSONObject("data");
		JSONObject pic = data.getJSONObject("pictures");
		PicXiangqingActivity a = open(SEEDED);

		HeaderViewListAdapter ad = adapter(a);
		ListView lv = (ListView) a.findViewById(R.id.lv_guanzhu_content);
		// Position 0 is the header with the title. The wrapped adapter holds one row per image, so
		// its count must match the server's image array.
		TextView title = (TextView) ad.getView(0, null, lv).findViewById(R.id.item_pic_xq_title_biaoti);
		assertEquals(pic.getString("title"), title.getText().toString());
		assertEquals(pic.getJSONArray("pictures").length(), ad.getWrappedAdapter().getCount());
		assertEquals(pic.getString("like_count"), text(a, R.id.tv_xiangqing_zan));
		assertEquals(pic.getString("dislike_count"), text(a, R.id.tv_xiangqing_cai));
		assertEquals(pic.getString("collect_count"), text(a, R.id.tv_xiangqing_shoucang));
		// The grid shows the work's picture replies, one item per entry in picture_replys.
		assertEquals(data.getJSONArray("picture_replys").length(), grid(a).getAdapter().getCount());
	}

	@Test
	public void anUnknownWorkSaysTheLoadFailed() throws Exception {
		// Work 9999999 is not on the server, so loading fails and the screen toasts.
		PicXiangqingActivity a = Works.start(PicXiangqingActivity.class, "uid", "9999999");
		TestSupport.await(() -> "获取数据失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		// Without the work's details, its buttons do nothing.
		for (int id : new int[] { R.id.tv_xiangqing_zan, R.id.tv_xiangqing_cai, R.id.tv_xiangqing_shoucang,
				R.id.tv_xiangqing_pinglun, R.id.tv_xiangqing_fengxiang }) {
			a.findViewById(id).performClick();
		}
		// None of the five clicks launched anything, so no started intent is left.
		assertEquals(null, Works.next(a));
	}

	@Test
	public void footerLoadsTheNextPageOfPictureReplies() throws Exception {
		String[] me = TestSupport.loginNewUser(RuntimeEnvironment.getApplication());
		String uid = Works.newWork(me[1], "图评分页");
		// A picture reply's info is its image, so the first seeded reply's image is reused for the
		// new replies.
		String image = Works.list(Works.API + "/pictures/" + SEEDED, "", "picture_replys")
				.getJSONObject(0).getString("info");
		// Eleven replies fill one page of ten and leave one for page 2.
		for (int i = 0; i < 11; i++) {
			TestSupport.post(Works.API + "/reply/new", me[1], "pictures_id", uid, "info", image, "type",
					"picture");
		}
		PicXiangqingActivity a = open(uid);
		final GridView grid = grid(a);
		assertEquals(10, grid.getAdapter().getCount());

		// Pulling the footer asks for page 2 and adds its single reply to the grid.
		Works.footer((OnlyFootRefreshView) a.findViewById(R.id.ptrf));
		TestSupport.await(() -> grid.getAdapter().getCount() == 11);
		// the next pull asks for page 3, which is empty
		Works.footer((OnlyFootRefreshView) a.findViewById(R.id.ptrf));
		// The grid must keep its 11 items after an empty page. Idling 1.5 s lets that request
		// return before the count is checked.
		TestSupport.idleFor(1500);
		assertEquals(11, grid.getAdapter().getCount());
	}

	@Test
	public void likeDislikeAndCollectToggleOnTheServer() throws Exception {
		String[] me = TestSupport.loginNewUser(RuntimeEnvironment.getApplication());
		String uid = Works.newWork(me[1], "三连");
		PicXiangqingActivity a = open(uid);

		// All three clicks go out on a fresh work whose counts are zero, so each label reading 1
		// shows its own toggle landed.
		a.findViewById(R.id.tv_xiangqing_zan).performClick();
		a.findViewById(R.id.tv_xiangqing_cai).performClick();
		a.findViewById(R.id.tv_xiangqing_shoucang).performClick();
		TestSupport.await(() -> text(a, R.id.tv_xiangqing_zan).equals("1") && text(a, R.id.tv_xiangqing_cai).equals("1")
				&& text(a, R.id.tv_xiangqing_shoucang).equals("1"));
		// The server's flags for this token confirm all three toggles. The new user's only
		// collected work must be first in the collection.
		JSONObject pic = TestSupport.get(Works.API + "/pictures/" + uid, me[1]).getJSONObject("data")
				.getJSONObject("pictures");
		assertEquals(true, pic.get("is_like"));
		assertEquals(true, pic.get("is_dislike"));
		assertEquals(true, pic.get("is_collect"));
		assertEquals(uid, Works.list(Works.API + "/pictures/collect?page=1", me[1], "pictures")
				.getJSONObject(0).getString("uid"));

		// A second like click undoes the first, bringing both the label and the server's count
		// back to 0.
		a.findViewById(R.id.tv_xiangqing_zan).performClick();
		TestSupport.await(() -> text(a, R.id.tv_xiangqing_zan).equals("0"));
		assertEquals(0, TestSupport.get(Works.API + "/pictures/" + uid, me[1]).getJSONObject("data")
				.getJSONObject("pictures").getInt("like_count"));
	}

	@Test
	public void togglesWithoutATokenOpenLogin() throws Exception {
		// Without login, each toggle opens login at once with this screen as where. next consumes
		// each intent, so every round checks a fresh one.
		PicXiangqingActivity a = open(SEEDED);
		for (int id : new int[] { R.id.tv_xiangqing_zan, R.id.tv_xiangqing_cai, R.id.tv_xiangqing_shoucang }) {
			a.findViewById(id).performClick();
			Intent i = Works.next(a);
			assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
			assertEquals("PicXiangqingActivity", i.getStringExtra("where"));
		}
	}

	@Test
	public void imagesAndPictureRepliesOpenTheViewer() throws Exception {
		JSONObject data = TestSupport.get(Works.API + "/pictures/" + SEEDED, "").getJSONObject("data");
		PicXiangqingActivity a = open(SEEDED);
		ListView lv = (ListView) a.findViewById(R.id.lv_guanzhu_content);

		// Row 1 is the first image because the header takes row 0. The viewer therefore opens at
		// position 0 with the whole image list, tagged tuping with the work uid.
		lv.performItemClick(adapter(a).getView(1, null, lv), 1, 0);
		Intent i = Works.next(a);
		assertEquals(ImageActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(0, i.getIntExtra("position", -1));
		assertEquals("tuping", i.getStringExtra("where"));
		assertEquals(SEEDED, i.getStringExtra("uid"));
		JSONArray images = data.getJSONObject("pictures").getJSONArray("pictures");
		ArrayList<String> arr = i.getStringArrayListExtra("picArr");
		assertEquals(images.length(), arr.size());
		assertEquals(images.getJSONObject(0).getString("pic_url"), arr.get(0));

		GridView grid = grid(a);
		// A grid item opens the viewer with that reply's image first, an empty where and the
		// string null as uid.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		i = Works.next(a);
		assertEquals(ImageActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("", i.getStringExtra("where"));
		assertEquals("null", i.getStringExtra("uid"));
		assertEquals(data.getJSONArray("picture_replys").getJSONObject(0).getString("info"),
				i.getStringArrayListExtra("picArr").get(0));
	}

	@Test
	public void commentsOpenForTheWork() throws Exception {
		PicXiangqingActivity a = open(SEEDED);
		// The comment button passes the work uid to the comments screen.
		a.findViewById(R.id.tv_xiangqing_pinglun).performClick();
		Intent i = Works.next(a);
		assertEquals(PinglunActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(SEEDED, i.getStringExtra("uid"));
	}

	@Test
	public void sharesToQqQzoneAndWeibo() throws Exception {
		PicXiangqingActivity a = open(SEEDED);
		for (int id : new int[] { R.id.tv_share_qq, R.id.tv_share_qzone, R.id.tv_share_sina }) {
			// Toasts are reset each round so the await cannot be met by the previous platform's
			// success toast.
			ShadowToast.reset();
			a.findViewById(R.id.tv_xiangqing_fengxiang).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			assertNotNull(d);
			// Picking a platform closes the dialog. The platform then reports completion to its
			// listener on the main looper, and the screen toasts success.
			d.findViewById(id).performClick();
			assertFalse(d.isShowing());
			TestSupport.await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		}
	}
}
