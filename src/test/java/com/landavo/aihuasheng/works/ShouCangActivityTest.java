/*
 * Tests the logged-in user's collection screen. A fresh user makes and collects eleven works, so
 * the first page holds ten and a footer pull adds the eleventh. Row and avatar clicks are checked
 * by the intents they start. A user who collected nothing sees the empty label.
 */
package com.landavo.aihuasheng.works;

import static org.junit.Assert.assertEquals;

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
import com.landavo.aihuasheng.activity.PicXiangqingActivity;
import com.landavo.aihuasheng.activity.ShouCangActivity;
import com.landavo.aihuasheng.activity.UserActivity;
import com.landavo.aihuasheng.ui.OnlyFootRefreshView;

/** Job 71: my collection. */
@RunWith(RobolectricTestRunner.class)
public class ShouCangActivityTest {

	@Test
	public void listsMyCollectionPageByPageAndOpensItsWorksAndPainters() throws Exception {
		String[] me = TestSupport.loginNewUser(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 11; i++) {
			String uid = Works.newWork(me[1], "收藏" + i);
			// Each work is collected on the server directly, not through the detail screen.
			TestSupport.post(Works.API + "/pictures/collect/" + uid, me[1], "action", "collect");
		}
		ShouCangActivity a = Works.start(ShouCangActivity.class);
		final ListView lv = (ListView) a.findViewById(R.id.lv_shoucang_content);
		ListAdapter ad = Works.awaitAdapter(lv);
		assertEquals(10, ad.getCount());
		assertEquals(View.GONE, a.findViewById(R.id.tv_shoucang_zanwu).getVisibility());
		// The first row must show the same work the server lists first on page 1.
		JSONObject first = Works.list(Works.API + "/pictures/collect?page=1", me[1], "pictures").getJSONObject(0);
		View row = ad.getView(0, null, lv);
		assertEquals(first.getString("title"),
				((TextView) row.findViewById(R.id.iv_item_shoucang_title)).getText().toString());

		Works.footer((OnlyFootRefreshView) a.findViewById(R.id.ptrf));
		TestSupport.await(() -> lv.getAdapter().getCount() == 11);

		// row was built before the second page came, and position 0 still names the first work, so
		// the click opens that work's detail by uid.
		lv.performItemClick(row, 0, 0);
		Intent i = Works.next(a);
		assertEquals(PicXiangqingActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(first.getString("uid"), i.getStringExtra("uid"));
		row.findViewById(R.id.iv_item_shoucang_touxiang).performClick();
		i = Works.next(a);
		assertEquals(UserActivity.class.getName(), i.getComponent().getClassName());
		// Every collected work was made by this user, so the avatar opens this user's page.
		assertEquals(me[0], i.getStringExtra("uid"));
	}

	@Test
	public void anEmptyCollectionSaysSo() throws Exception {
		TestSupport.loginNewUser(RuntimeEnvironment.getApplication());
		ShouCangActivity a = Works.start(ShouCangActivity.class);
		Works.awaitAdapter((ListView) a.findViewById(R.id.lv_shoucang_content));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_shoucang_zanwu).getVisibility());
	}
}
