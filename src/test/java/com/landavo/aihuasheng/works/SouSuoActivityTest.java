/*
 * Tests work search. A fresh user creates eleven works whose titles share a word built from me[2].
 * The search for that word shows ten on its first page and reaches eleven after a footer pull. A
 * query no work matches shows the empty label.
 */
package com.landavo.aihuasheng.works;

import static org.junit.Assert.assertEquals;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.View;
import android.widget.ListView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.TestSupport;
import com.landavo.aihuasheng.activity.SouSuoActivity;
import com.landavo.aihuasheng.ui.OnlyFootRefreshView;

/** Job 68: searching works. */
@RunWith(RobolectricTestRunner.class)
public class SouSuoActivityTest {

	@Test
	public void findsWorksPageByPage() throws Exception {
		String[] me = TestSupport.loginNewUser(RuntimeEnvironment.getApplication());
		String word = "搜" + me[2];
		for (int i = 0; i < 11; i++) {
			Works.newWork(me[1], word + i);
		}
		SouSuoActivity a = Works.start(SouSuoActivity.class, "content", word);
		final ListView lv = (ListView) a.findViewById(R.id.lv_sousuo_content);
		// The adapter's count must equal the server's page 1 for the same query. The url ends with
		// & so count can append the page.
		assertEquals(Works.count(Works.API + "/search/pictures?q=" + URLEncoder.encode(word, "UTF-8") + "&", me[1],
				"pictures", 1), Works.awaitAdapter(lv).getCount());
		assertEquals(10, lv.getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.tv_sousuo_zanwu).getVisibility());

		Works.footer((OnlyFootRefreshView) a.findViewById(R.id.ptrf));
		TestSupport.await(() -> lv.getAdapter().getCount() == 11);
	}

	@Test
	public void nothingFoundSaysSo() throws Exception {
		// newAccount makes the query unique, so no work can match it.
		SouSuoActivity a = Works.start(SouSuoActivity.class, "content", "没有这样的作品" + TestSupport.newAccount());
		Works.awaitAdapter((ListView) a.findViewById(R.id.lv_sousuo_content));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_sousuo_zanwu).getVisibility());
	}
}
