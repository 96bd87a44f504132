/*
 * Hosts GuanzhuFrament alone in a plain FragmentActivity and marks it as the current pager page.
 * The tests then drive it with the login broadcast, visibility hint changes and row clicks. Before
 * loading, the server is seeded through TestSupport.loginNewUser, UsersSupport.follow,
 * Works.newWork and TestSupport.post. Expected values are read back from the server with
 * TestSupport.get. Rows are checked through the adapter's getView with a given convertView, so row
 * reuse is tested directly.
 */
package com.landavo.aihuasheng.users;

import static com.landavo.aihuasheng.users.UsersSupport.PAINTER;
import static com.landavo.aihuasheng.users.UsersSupport.follow;
import static com.landavo.aihuasheng.users.UsersSupport.follows;
import static com.landavo.aihuasheng.users.UsersSupport.loaded;
import static com.landavo.aihuasheng.users.UsersSupport.row;
import static com.landavo.aihuasheng.users.UsersSupport.started;
import static com.landavo.aihuasheng.users.UsersSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ListView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.TestSupport;
import com.landavo.aihuasheng.activity.LoginActivity;
import com.landavo.aihuasheng.entity.AttentionEntity;
import com.landavo.aihuasheng.fragment.GuanzhuFrament;
import com.landavo.aihuasheng.works.Works;

/** Job 94: GuanzhuFrament, the feed of followed users, as a pager page that the login broadcast reloads. */
@RunWith(RobolectricTestRunner.class)
public class GuanzhuFramentTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Hosts the fragment and shows it, as a FragmentPagerAdapter does with its current page. */
	private static FragmentActivity host(GuanzhuFrament f) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The commit is asynchronous, so the main looper is idled next. The fragment's view then
		// exists before the visibility hint is set.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		shadowOf(Looper.getMainLooper()).idle();
		f.setUserVisibleHint(true);
		return host;
	}

	@Test
	public void withoutLoginOffersLogin() throws Exception {
		// The fragment is hosted before any login, so it shows the login image.
		FragmentActivity host = host(new GuanzhuFrament());
		View denglu = host.findViewById(R.id.iv_guanzhu_denglu);
		assertEquals(View.VISIBLE, denglu.getVisibility());
		denglu.performClick();
		assertEquals("GuanzhuFrament", started(host, LoginActivity.class).getStringExtra("where"));
	}

	@Test
	public void loginBroadcastLoadsTheFeedWhoseArrowUnfollows() throws Exception {
		// Hosting before the login makes the first load see no user. The later broadcast is what
		// loads the feed.
		FragmentActivity host = host(new GuanzhuFrament());
		String token = TestSupport.loginNewUser(app)[1];
		follow(token, PAINTER);
		// The expected number of rows is read straight from the server with the same token.
		JSONArray actions = TestSupport.get("http://app.example/apis/actions?page=1", token).getJSONObject("data")
				.getJSONArray("actions");

		app.sendBroadcast(new Intent("cn.ihuasheng.broadcastreceiverregister.login"));
		ListView lv = loaded(host.getWindow().getDecorView(), R.id.lv_guanzhu_content);
		assertEquals(View.GONE, host.findViewById(R.id.iv_guanzhu_denglu).getVisibility());
		assertEquals(actions.length(), lv.getCount());
		int p = 0;
		// Steps past rows of other view types to the first row of type 0, which has the name and
		// arrow views checked below.
		while (lv.getAdapter().getItemViewType(p) != 0) {
			p++;
		}
		View r = row(lv, p);
		assertEquals("林间小鹿", text(r, R.id.tv_attention_upload_pictures_name));
		View arrow = r.findViewById(R.id.iv_attention_upload_pictures_jiantou);
		assertEquals(View.VISIBLE, arrow.getVisibility());
		assertEquals("取消关注", text(r, R.id.iv_attention_upload_pictures_jiantou));

		arrow.performClick();
		// The arrow's text changes only after the server answers the unfollow, so the test waits
		// for it.
		TestSupport.await(() -> "关注".equals(text(r, R.id.iv_attention_upload_pictures_jiantou)));
		assertFalse(follows(token, PAINTER));
	}

	/** The icon a counter shows beside its number. */
	private static int icon(View row, int id) {
		// Element 0 of getCompoundDrawables is the left drawable. Its shadow gives the resource it
		// came from, so icons are compared by resource id.
		return shadowOf(((TextView) row.findViewById(id)).getCompoundDrawables()[0]).getCreatedFromResId();
	}

	@Test
	public void aRecycledRowShowsItsOwnFollowButtonAndIcons() throws Exception {
		String[] other = TestSupport.loginNewUser(app);
		String[] painter = TestSupport.loginNewUser(app);
		// me is created last and is the account whose feed is loaded.
		String[] me = TestSupport.loginNewUser(app);
		// The older work is made first, so the newest-first feed lists it after the newer one.
		String older = Works.newWork(painter[1], "旧作");
		String newer = Works.newWork(painter[1], "新作");
		// me likes, dislikes and collects the newer work only, so its row gets pressed icons and
		// the older row plain ones.
		for (String kind : new String[] { "like", "dislike", "collect" }) {
			TestSupport.post("http://app.example/apis/pictures/" + kind + "/" + newer, me[1], "action", kind);
		}
		follow(painter[1], other[0]);
		follow(painter[1], me[0]);
		// The painter follows both other users and me follows the painter, so my feed holds the
		// painter's two follow actions and two works.
		follow(me[1], painter[0]);
		ListView lv = loaded(host(new GuanzhuFrament()).getWindow().getDecorView(), R.id.lv_guanzhu_content);
		ListAdapter ad = lv.getAdapter();

		// Newest first: the painter followed me (no button to follow myself), then the other user.
		View follows = ad.getView(0, null, lv);
		assertEquals(View.GONE, follows.findViewById(R.id.iv_attention_follow_user_follow).getVisibility());
		// Passing row 0's view back as convertView reuses it. Row 0 hid the follow button, so row
		// 1 must show it again.
		follows = ad.getView(1, follows, lv);
		assertEquals(View.VISIBLE, follows.findViewById(R.id.iv_attention_follow_user_follow).getVisibility());
		// Then the works: the newer one I like, dislike and collect, the older one not.
		View work = ad.getView(2, null, lv);
		assertEquals(newer, ((AttentionEntity) ad.getItem(2)).uid);
		assertEquals(R.drawable.zan_press, icon(work, R.id.tv_attention_upload_pictures_zan));
		// Reuses the newer work's view, with its pressed icons, for the older work. Each icon must
		// go back to its plain drawable.
		work = ad.getView(3, work, lv);
		assertEquals(older, ((AttentionEntity) ad.getItem(3)).uid);
		assertEquals(R.drawable.zan, icon(work, R.id.tv_attention_upload_pictures_zan));
		assertEquals(R.drawable.cai, icon(work, R.id.tv_attention_upload_pictures_cai));
		assertEquals(R.drawable.guanzhu_shoucang, icon(work, R.id.tv_attention_upload_pictures_shoucang));
	}

	@Test
	public void comingBackToTheTabShowsTheFirstPageAgain() throws Exception {
		String token = TestSupport.loginNewUser(app)[1];
		// Two painters' actions fill more than one page.
		follow(token, PAINTER);
		// A second followed user adds enough actions that the feed has more than one page.
		follow(token, "1000003");
		GuanzhuFrament f = new GuanzhuFrament();
		ListView lv = loaded(host(f).getWindow().getDecorView(), R.id.lv_guanzhu_content);
		int first = lv.getCount();
		ListAdapter shown = lv.getAdapter();

		f.setUserVisibleHint(false);
		f.setUserVisibleHint(true);
		// Hiding then showing the page reloads it, which either puts in a new adapter or changes
		// the count; the test waits for either.
		TestSupport.await(() -> lv.getAdapter() != shown || lv.getCount() != first);
		// The count equals the first load's, so the reload fetched page one again instead of
		// appending another page.
		assertEquals(first, lv.getCount());
	}
}
