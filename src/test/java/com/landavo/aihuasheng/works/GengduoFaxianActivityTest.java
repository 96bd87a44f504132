/*
 * Checks GengduoFaxianActivity's hot topic list. The first page must match the server's, and a
 * footer refresh must grow the list to the two-page count. A tap on a topic must open
 * SouSuoActivity with the topic's name as the search text.
 */
package com.landavo.aihuasheng.works;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.TestSupport;
import com.landavo.aihuasheng.activity.GengduoFaxianActivity;
import com.landavo.aihuasheng.activity.SouSuoActivity;
import com.landavo.aihuasheng.entity.FaxianDetailEntity;
import com.landavo.aihuasheng.ui.PullToRefreshView;

/** Job 65: the hot topics, each opening a search for its name. */
@RunWith(RobolectricTestRunner.class)
public class GengduoFaxianActivityTest {

	@Test
	public void listsHotTopicsAndSearchesOne() throws Exception {
		String url = Works.API + "/tags/hot?";
		// The server's first page is fetched with no token.
		JSONArray first = Works.list(url + "page=1", null, "tags");
		GengduoFaxianActivity a = Works.start(GengduoFaxianActivity.class);
		final ListView lv = (ListView) a.findViewById(R.id.lv_gengduo_faxian_content);
		ListAdapter ad = Works.awaitAdapter(lv);
		assertEquals(first.length(), ad.getCount());

		// The two-page count is read from the server before the footer refresh is called directly
		// on the refresh view.
		final int two = Works.count(url, null, "tags", 2);
		((PullToRefreshView) a.findViewById(R.id.ptrf)).footerRefreshing();
		TestSupport.await(() -> lv.getAdapter().getCount() == two);

		// The first row's view is built fresh and passed with position 0, as a tap would pass it.
		lv.performItemClick(ad.getView(0, null, lv), 0, 0);
		Intent i = Works.next(a);
		assertEquals(SouSuoActivity.class.getName(), i.getComponent().getClassName());
		// The "content" extra carries the topic's name.
		assertEquals(((FaxianDetailEntity) ad.getItem(0)).name, i.getStringExtra("content"));
	}
}
