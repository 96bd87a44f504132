/*
 * Checks FaXianXiangqingActivity in its two modes, chosen by the "id" extra: "remen" loads the
 * month's hot works and a topic id loads that topic's works. Both tests compare the first page
 * with the server's. The first test then loads a second page, and the second test opens a work.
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
import com.landavo.aihuasheng.activity.FaXianXiangqingActivity;
import com.landavo.aihuasheng.activity.PicXiangqingActivity;
import com.landavo.aihuasheng.entity.GuangZhuEntity;
import com.landavo.aihuasheng.ui.PullToRefreshView;

/** Job 66: the works of a topic, or the month's hot works. */
@RunWith(RobolectricTestRunner.class)
public class FaXianXiangqingActivityTest {

	@Test
	public void hotWorksOfTheMonthPageByPage() throws Exception {
		// The URL ends with "&" so that each page number can be appended to it.
		String url = Works.API + "/pictures/hot?days=30&";
		JSONArray first = Works.list(url + "page=1", "", "pictures");
		FaXianXiangqingActivity a = Works.start(FaXianXiangqingActivity.class, "id", "remen");
		final ListView lv = (ListView) a.findViewById(R.id.lv_faxian_xiangqing_content);
		ListAdapter ad = Works.awaitAdapter(lv);
		assertEquals(first.length(), ad.getCount());
		assertEquals(first.getJSONObject(0).getString("uid"), ((GuangZhuEntity) ad.getItem(0)).uid);

		// The count expected after two pages is read from the server first; the footer refresh is
		// then called directly on the refresh view instead of through a pull gesture.
		final int two = Works.count(url, "", "pictures", 2);
		((PullToRefreshView) a.findViewById(R.id.ptrf)).footerRefreshing();
		// The count is read through the list's current adapter, since it grows only once the page
		// has arrived.
		TestSupport.await(() -> lv.getAdapter().getCount() == two);
	}

	@Test
	public void aTopicsWorksOpenTheirDetail() throws Exception {
		JSONArray first = Works.list(Works.API + "/tag/1/pictures?page=1", "", "pictures");
		FaXianXiangqingActivity a = Works.start(FaXianXiangqingActivity.class, "id", "1");
		ListView lv = (ListView) a.findViewById(R.id.lv_faxian_xiangqing_content);
		ListAdapter ad = Works.awaitAdapter(lv);
		assertEquals(first.length(), ad.getCount());

		// A tap on the first row must open PicXiangqingActivity with that work's uid.
		lv.performItemClick(ad.getView(0, null, lv), 0, 0);
		Intent i = Works.next(a);
		assertEquals(PicXiangqingActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(((GuangZhuEntity) ad.getItem(0)).uid, i.getStringExtra("uid"));
	}
}
