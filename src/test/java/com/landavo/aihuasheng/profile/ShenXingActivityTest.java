/*
 * Exercises ShenXingActivity, which starts from the server's current profile passed as its
 * "entity" extra. Four text fields are each edited through the same input dialog, then read back
 * from the server profile's info object. The region is chosen in CityXuanzeActivity, started for a
 * result. There, province, city and district each come from a searchable list dialog driven by
 * choose. That result is delivered back by hand, and it must save the region without disturbing an
 * earlier name edit.
 */
package com.landavo.aihuasheng.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.TestSupport;
import com.landavo.aihuasheng.activity.CityXuanzeActivity;
import com.landavo.aihuasheng.activity.ShenXingActivity;

/** Jobs 76, 77 and 92: identity fields, and the region through province, city and district. */
@RunWith(RobolectricTestRunner.class)
public class ShenXingActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Media.entity reads the profile from the server, so the activity starts from what the server
	 * holds for this token.
	 */
	private ShenXingActivity start(String token) throws Exception {
		Intent i = new Intent(app, ShenXingActivity.class);
		i.putExtra("entity", Media.entity(token));
		return Robolectric.buildActivity(ShenXingActivity.class, i).setup().get();
	}

	/** Searches in the open area dialog and picks the named row; waits for the next step. */
	private static void choose(String query, String name, TextView shown) throws Exception {
		// Takes the latest dialog, so it relies on the preceding row click having just opened the
		// search dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_dialog_school_shurukuang)).setText(query);
		ListView lv = (ListView) d.findViewById(R.id.lv_dialog_school_content);
		// The list's adapter appears only after the search text is set, so the test waits for it
		// before picking.
		TestSupport.await(() -> lv.getAdapter() != null);
		// Picking must close the dialog, and then, after a wait, put the name into the given
		// TextView.
		XiuGaiZLActivityTest.pick(lv, name);
		assertFalse(d.isShowing());
		TestSupport.await(() -> name.equals(shown.getText().toString()));
	}

	@Test
	public void editsRealNameProfessionPhoneAndAddress() throws Exception {
		String token = TestSupport.loginNewUser(app)[1];
		ShenXingActivity a = start(token);
		// rows, views and values line up by index. Clicking rows[k] opens a dialog whose confirmed
		// text must appear in views[k]; for example, k = 2 puts 13800000000 in
		// tv_shen_xing_shoujihao.
		int[] rows = { R.id.rl_shen_xing_name, R.id.rl_shen_xing_zhuanye, R.id.rl_shen_xing_shoujihao,
				R.id.rl_shen_xing_dizhi };
		int[] views = { R.id.tv_shen_xing_name, R.id.tv_shen_xing_zhuanye, R.id.tv_shen_xing_shoujihao,
				R.id.tv_shen_xing_dizhi };
		String[] values = { "张三", "插画师", "13800000000", "天河路1号" };
		for (int k = 0; k < 4; k++) {
			TextView tv = (TextView) a.findViewById(views[k]);
			a.findViewById(rows[k]).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			((EditText) d.findViewById(R.id.et_dialog_xiugai_shurukuang)).setText(values[k]);
			d.findViewById(R.id.bt_dialog_xiugai_queren).performClick();
			// The loop index is copied into an effectively final local so the lambda can read it.
			int n = k;
			TestSupport.await(() -> values[n].equals(tv.getText().toString()));
		}
		// Each field lands under info with its own key: real_name, profession, phone and address.
		JSONObject info = Media.profile(token).getJSONObject("info");
		assertEquals("张三", info.getString("real_name"));
		assertEquals("插画师", info.getString("profession"));
		assertEquals("13800000000", info.getString("phone"));
		assertEquals("天河路1号", info.getString("address"));
	}

	@Test
	public void choosesRegionThroughProvinceCityAndDistrict() throws Exception {
		String token = TestSupport.loginNewUser(app)[1];
		ShenXingActivity a = start(token);
		// An edit before: the region's reply must not write into its row.
		TextView name = (TextView) a.findViewById(R.id.tv_shen_xing_name);
		a.findViewById(R.id.rl_shen_xing_name).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_dialog_xiugai_shurukuang)).setText("张三");
		d.findViewById(R.id.bt_dialog_xiugai_queren).performClick();
		TestSupport.await(() -> "张三".equals(name.getText().toString()));
		// Clearing the toasts means the later wait can only match a toast raised by the region
		// save.
		ShadowToast.reset();
		a.findViewById(R.id.rl_shen_xing_sheng_shi_qu).performClick();
		ShadowActivity.IntentForResult f = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CityXuanzeActivity.class.getName(), f.intent.getComponent().getClassName());
		// Request code 1 is the code under which the result is delivered further down.
		assertEquals(1, f.requestCode);

		CityXuanzeActivity c = Robolectric.buildActivity(CityXuanzeActivity.class, f.intent).setup().get();
		// Confirming with nothing chosen shows a toast and keeps the screen open.
		c.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请选择省市区", ShadowToast.getTextOfLatestToast());
		assertFalse(c.isFinishing());
		// The order matters: province, then city, then district, each filling its own TextView.
		choose("广东", "广东省", (TextView) c.findViewById(R.id.id_province));
		choose("广州", "广州市", (TextView) c.findViewById(R.id.id_city));
		choose("天河", "天河区", (TextView) c.findViewById(R.id.id_district));
		c.findViewById(R.id.btn_confirm).performClick();
		assertTrue(c.isFinishing());
		Intent r = shadowOf(c).getResultIntent();
		// The result joins the three names with single spaces in ssq and carries one code in
		// ssqCode, here 440106 for the chosen district.
		assertEquals("广东省 广州市 天河区", r.getStringExtra("ssq"));
		assertEquals("440106", r.getStringExtra("ssqCode"));

		// The result is passed by hand, because Robolectric built the two activities apart.
		shadowOf(a).receiveResult(f.intent, shadowOf(c).getResultCode(), r);
		// The region row updates at once; the server save follows and is signalled by the toast.
		assertEquals("广东省 广州市 天河区", ((TextView) a.findViewById(R.id.tv_shen_xing_sheng)).getText().toString());
		TestSupport.await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject info = Media.profile(token).getJSONObject("info");
		assertEquals("广东省", info.getJSONObject("province").getString("name"));
		assertEquals("广州市", info.getJSONObject("city").getString("name"));
		assertEquals("天河区", info.getJSONObject("area").getString("name"));
		// The earlier name edit must survive the region save.
		assertEquals("张三", name.getText().toString());
	}
}
