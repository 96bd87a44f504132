/*
 * Checks the 动态 feed on a painter's UserActivity against the server's own action list, then drives
 * the feed's rows. Each test opens the seeded painter's page and waits for the feed's adapter. It
 * then finds rows by view type through first, so the seed must contain each of the five types. Row
 * views are built fresh through the adapter and clicked directly, and started screens are read
 * from the activity's queue. Server state is read back through the support helpers, and the tests
 * that like, collect or follow first log in a new user for a token.
 */
package com.landavo.aihuasheng.users;

import static com.landavo.aihuasheng.users.UsersSupport.PAINTER;
import static com.landavo.aihuasheng.users.UsersSupport.loaded;
import static com.landavo.aihuasheng.users.UsersSupport.picture;
import static com.landavo.aihuasheng.users.UsersSupport.row;
import static com.landavo.aihuasheng.users.UsersSupport.started;
import static com.landavo.aihuasheng.users.UsersSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.TestSupport;
import com.landavo.aihuasheng.activity.ImageActivity;
import com.landavo.aihuasheng.activity.LoginActivity;
import com.landavo.aihuasheng.activity.PicXiangqingActivity;
import com.landavo.aihuasheng.activity.UserActivity;
import com.landavo.aihuasheng.entity.AttentionEntity;

/** Jobs 48-52: the 动态 page of UserActivity (UserDongtaiFrament) and its rows (AttentionAdapter). */
@RunWith(RobolectricTestRunner.class)
public class UserDongtaiFramentTest {

	/**
	 * The running test application, used to log new users in; tests that never use it run as a
	 * visitor with no token.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Waits until the feed list has an adapter, so counts and rows read afterwards are those of
	 * the loaded first page.
	 */
	private static ListView feed(UserActivity a) throws Exception {
		return loaded(a.getWindow().getDecorView(), R.id.lv_guanzhu_content);
	}

	/** The first row of a type (0 upload, 1 words reply, 2 picture reply, 3 like, 4 follow). */
	private static int first(ListView lv, int type) {
		// Scans positions in order through the list's own adapter, so the index found can be
		// passed straight to row and item; with types 1, 0, 0 at positions 0 to 2, asking for type
		// 0 gives 1.
		for (int i = 0; i < lv.getCount(); i++) {
			if (lv.getAdapter().getItemViewType(i) == type) {
				return i;
			}
		}
		// Fails the test rather than returning a sentinel, so a seed without some kind of action
		// shows up as an assertion error.
		throw new AssertionError("no row of type " + type);
	}

	/**
	 * Works only on positions the feed's adapter backs with an AttentionEntity, since the item is
	 * cast without a check.
	 */
	private static AttentionEntity item(ListView lv, int position) {
		return (AttentionEntity) lv.getAdapter().getItem(position);
	}

	@Test
	public void showsTheUsersActions() throws Exception {
		// The server's first page is fetched before the screen opens, so the feed can be compared
		// with it row by row.
		JSONArray actions = TestSupport.get("http://app.example/apis/actions/" + PAINTER + "?page=1", null)
				.getJSONObject("data").getJSONArray("actions");
		UserActivity a = UserActivityTest.open(PAINTER);
		ListView lv = feed(a);
		assertEquals(View.GONE, a.findViewById(R.id.iv_guanzhu_denglu).getVisibility());
		// The feed must hold exactly one row per action on page one.
		assertEquals(actions.length(), lv.getCount());
		// Indexed by view type: type 0 maps to "upload_pictures" and type 4 to "follow_user", so a
		// row of view type 2 must come from an action whose type is "picture_reply".
		String[] kinds = { "upload_pictures", "words_reply", "picture_reply", "like_pictures", "follow_user" };
		for (int i = 0; i < lv.getCount(); i++) {
			// The server's type is the expected side, and the adapter's view type picks the name
			// out of kinds.
			assertEquals(actions.getJSONObject(i).getString("type"), kinds[lv.getAdapter().getItemViewType(i)]);
		}
		// Every kind of action is there, and none shows the follow arrow on the user's own page.
		View upload = row(lv, first(lv, 0));
		assertEquals("林间小鹿", text(upload, R.id.tv_attention_upload_pictures_name));
		assertEquals(View.GONE, upload.findViewById(R.id.iv_attention_upload_pictures_jiantou).getVisibility());
		View reply = row(lv, first(lv, 1));
		// The words-reply row shows the entity's info text unchanged.
		assertEquals(item(lv, first(lv, 1)).info, text(reply, R.id.tv_attention_words_reply_info));
		assertEquals(View.GONE, reply.findViewById(R.id.iv_attention_words_reply_jiantou).getVisibility());
		assertEquals(View.GONE, row(lv, first(lv, 2)).findViewById(R.id.iv_attention_pictures_reply_jiantou).getVisibility());
		assertEquals(View.GONE, row(lv, first(lv, 3)).findViewById(R.id.iv_attention_like_pictures_jiantou).getVisibility());
		View follow = row(lv, first(lv, 4));
		assertEquals("#小明爱画画#", text(follow, R.id.tv_attention_follow_user_title));
		assertEquals(View.GONE, follow.findViewById(R.id.iv_attention_follow_user_jiantou).getVisibility());
	}

	@Test
	public void eachRowOpensWhatItShows() throws Exception {
		UserActivity a = UserActivityTest.open(PAINTER);
		ListView lv = feed(a);

		// Each section finds its row anew by type and reads the expected values from that
		// position's entity, so the test does not depend on seed order.
		int p = first(lv, 0);
		View upload = row(lv, p);
		upload.findViewById(R.id.tv_attention_upload_pictures_title).performClick();
		// started pops the next started activity from the queue, so each click must be checked
		// before the next one; clicking twice first would pair each check with the wrong intent.
		assertEquals(item(lv, p).uid, started(a, PicXiangqingActivity.class).getStringExtra("uid"));
		upload.findViewById(R.id.iv_attention_upload_pictures_head).performClick();
		// The avatar on an upload row of the painter's own feed opens UserActivity for that same
		// painter.
		assertEquals(PAINTER, started(a, UserActivity.class).getStringExtra("uid"));
		GridView grid = (GridView) upload.findViewById(R.id.gv_attention_upload_pictures_content);
		// The grid has one cell per picture of the upload.
		assertEquals(item(lv, p).picArr.size(), grid.getAdapter().getCount());
		// Clicks the first cell through the grid's item click, with a freshly built cell view at
		// position 0.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent image = started(a, ImageActivity.class);
		// The whole picture list goes to the image screen, not just the clicked picture, and the
		// source is tagged "AttentionAdapter".
		assertEquals(item(lv, p).picArr, image.getStringArrayListExtra("picArr"));
		assertEquals("AttentionAdapter", image.getStringExtra("where"));
		// For this source the uid extra is expected to be the literal text "null".
		assertEquals("null", image.getStringExtra("uid"));

		p = first(lv, 1);
		row(lv, p).findViewById(R.id.rl_attention_words_reply_xq).performClick();
		assertEquals(item(lv, p).uid, started(a, PicXiangqingActivity.class).getStringExtra("uid"));

		p = first(lv, 2);
		// For a picture reply, the entity's info is what the image screen opens, as a one-item
		// list at position 0.
		row(lv, p).findViewById(R.id.iv_attention_pictures_reply_big_pic).performClick();
		image = started(a, ImageActivity.class);
		ArrayList<String> big = new ArrayList<String>();
		big.add(item(lv, p).info);
		assertEquals(big, image.getStringArrayListExtra("picArr"));
		assertEquals(0, image.getIntExtra("position", -1));
		assertEquals("AttentionAdapter", image.getStringExtra("where"));
		// The row's detail area opens the detail screen for the entity's uid.
		row(lv, p).findViewById(R.id.rl_attention_pictures_reply_xq).performClick();
		assertEquals(item(lv, p).uid, started(a, PicXiangqingActivity.class).getStringExtra("uid"));

		p = first(lv, 3);
		row(lv, p).findViewById(R.id.rl_attention_like_pictures_xq).performClick();
		assertEquals(item(lv, p).uid, started(a, PicXiangqingActivity.class).getStringExtra("uid"));

		p = first(lv, 4);
		row(lv, p).findViewById(R.id.rl_attention_follow_user_xq).performClick();
		// The follow row opens the page of a fixed seeded uid, not the page of the feed's owner.
		assertEquals("1000001", started(a, UserActivity.class).getStringExtra("uid"));
	}

	@Test
	public void likeDislikeAndCollectAWork() throws Exception {
		// Index 1 of the returned array is the new user's token, used here to read the work's
		// per-user flags from the server.
		String token = TestSupport.loginNewUser(app)[1];
		UserActivity a = UserActivityTest.open(PAINTER);
		ListView lv = feed(a);
		int p = first(lv, 0);
		View r = row(lv, p);
		String uid = item(lv, p).uid;
		// The work's counts before any click are the baseline, and each click must raise its label
		// by exactly one; a like_count of 4 must come to show "5".
		JSONObject before = picture(uid, token);

		r.findViewById(R.id.tv_attention_upload_pictures_zan).performClick();
		// The label changes only after the request returns, so the test waits for it instead of
		// reading it right after the click.
		TestSupport.await(() -> text(r, R.id.tv_attention_upload_pictures_zan)
				.equals(String.valueOf(before.getInt("like_count") + 1)));
		r.findViewById(R.id.tv_attention_upload_pictures_cai).performClick();
		TestSupport.await(() -> text(r, R.id.tv_attention_upload_pictures_cai)
				.equals(String.valueOf(before.getInt("dislike_count") + 1)));
		r.findViewById(R.id.tv_attention_upload_pictures_shoucang).performClick();
		TestSupport.await(() -> text(r, R.id.tv_attention_upload_pictures_shoucang)
				.equals(String.valueOf(before.getInt("collect_count") + 1)));
		JSONObject after = picture(uid, token);
		// Like, dislike and collect are all expected to be set on the server at the same time.
		assertTrue(after.getBoolean("is_like") && after.getBoolean("is_dislike") && after.getBoolean("is_collect"));

		// A second click on collect turns it off: the label falls back to the baseline count and
		// the server flag clears.
		r.findViewById(R.id.tv_attention_upload_pictures_shoucang).performClick();
		TestSupport.await(() -> text(r, R.id.tv_attention_upload_pictures_shoucang)
				.equals(before.getString("collect_count")));
		assertEquals(false, picture(uid, token).getBoolean("is_collect"));
	}

	@Test
	public void likeAReplyOnlyOnce() throws Exception {
		// Logging in lets the clicks count; the token itself is never read here.
		TestSupport.loginNewUser(app);
		UserActivity a = UserActivityTest.open(PAINTER);
		ListView lv = feed(a);
		View r = row(lv, first(lv, 1));
		// The starting number is read from the row itself, not from the server.
		int likes = Integer.parseInt(text(r, R.id.tv_attention_words_reply_zan));

		r.findViewById(R.id.tv_attention_words_reply_zan).performClick();
		TestSupport.await(() -> text(r, R.id.tv_attention_words_reply_zan).equals(String.valueOf(likes + 1)));
		// Once a reply is liked, a dislike on that same reply is refused with the already-liked
		// toast instead of a change in count.
		r.findViewById(R.id.tv_attention_words_reply_cai).performClick();
		TestSupport.await(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));

		// A picture reply is a separate entry, so a dislike on it still counts after the words
		// reply was liked.
		View pic = row(lv, first(lv, 2));
		int dislikes = Integer.parseInt(text(pic, R.id.tv_attention_pictures_reply_cai));
		pic.findViewById(R.id.tv_attention_pictures_reply_cai).performClick();
		TestSupport.await(() -> text(pic, R.id.tv_attention_pictures_reply_cai).equals(String.valueOf(dislikes + 1)));
	}

	@Test
	public void followAndUnfollowTheFollowedUser() throws Exception {
		String token = TestSupport.loginNewUser(app)[1];
		UserActivity a = UserActivityTest.open(PAINTER);
		ListView lv = feed(a);
		View r = row(lv, first(lv, 4));
		// A freshly logged-in user follows no one yet, so the button starts on the follow label.
		assertEquals("关注", text(r, R.id.iv_attention_follow_user_follow));

		r.findViewById(R.id.iv_attention_follow_user_follow).performClick();
		// The label flips only after the server answers, and the server's following list is then
		// checked as well.
		TestSupport.await(() -> "取消关注".equals(text(r, R.id.iv_attention_follow_user_follow)));
		assertTrue(UsersSupport.follows(token, "1000001"));
		// A second click unfollows, which restores both the label and the server state.
		r.findViewById(R.id.iv_attention_follow_user_follow).performClick();
		TestSupport.await(() -> "关注".equals(text(r, R.id.iv_attention_follow_user_follow)));
		assertEquals(false, UsersSupport.follows(token, "1000001"));
	}

	@Test
	public void followWithoutLoginOpensLogin() throws Exception {
		// No one is logged in, so the follow click leads to the login screen instead of the
		// server.
		UserActivity a = UserActivityTest.open(PAINTER);
		ListView lv = feed(a);
		row(lv, first(lv, 4)).findViewById(R.id.iv_attention_follow_user_follow).performClick();
		// The login screen learns which screen sent it through the "where" extra, here
		// "GuanzhuActivity".
		assertEquals("GuanzhuActivity", started(a, LoginActivity.class).getStringExtra("where"));
	}
}
