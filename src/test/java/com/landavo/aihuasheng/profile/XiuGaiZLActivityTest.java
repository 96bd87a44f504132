/*
 * Drives the profile-editing screen under Robolectric. Each test logs in a fresh user and opens
 * the screen with that user's entity as the "entity" extra. It then acts through rows, dialogs and
 * child screens, and checks both the views and the profile the server returns for the token. Child
 * screens are built by hand from the intent the parent started, and each result is handed back
 * with receiveResult, so these calls must follow the parent, child, parent order of the real flow.
 * Saves finish asynchronously, so each check of a label or toast first waits with
 * TestSupport.await.
 */
package com.landavo.aihuasheng.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.Color;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.TestSupport;
import com.landavo.aihuasheng.activity.AvatarSelectActivity;
import com.landavo.aihuasheng.activity.XiuGaiZLActivity;
import com.landavo.aihuasheng.activity.XueXiaoSFActivity;
import com.landavo.aihuasheng.activity.XuexiaoXuanzeActivity;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.entity.SchoolEntity;

/** Jobs 72-75 and 91: editing my profile's fields, gender, avatar and school. */
@RunWith(RobolectricTestRunner.class)
public class XiuGaiZLActivityTest {

	/**
	 * The Robolectric application, used as the intent's context, for logging in and for reading
	 * the avatar preference.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs the activity through setup() before returning, so its views can be found at once; the
	 * entity comes from Media.entity for the token, so each test edits its own fresh user.
	 */
	private XiuGaiZLActivity start(String token) throws Exception {
		Intent i = new Intent(app, XiuGaiZLActivity.class);
		i.putExtra("entity", Media.entity(token));
		return Robolectric.buildActivity(XiuGaiZLActivity.class, i).setup().get();
	}

	/** Types into the edit dialog that a row opened and confirms. */
	private static void edit(String text) {
		// The latest dialog is the one the last row click opened, so edit must follow that click
		// directly or it would type into an older dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_dialog_xiugai_shurukuang)).setText(text);
		d.findViewById(R.id.bt_dialog_xiugai_queren).performClick();
	}

	/** Picks the row of that name in a list of SchoolAdapter rows. */
	static void pick(ListView lv, String name) {
		// Walks the adapter rather than the visible children, so a row not laid out yet can still
		// be picked; the row view comes from getView so the click carries a real view.
		for (int k = 0; k < lv.getAdapter().getCount(); k++) {
			if (name.equals(((SchoolEntity) lv.getAdapter().getItem(k)).name)) {
				lv.performItemClick(lv.getAdapter().getView(k, null, lv), k, k);
				return;
			}
		}
		// A name not in the list fails the test here instead of leaving the click silently undone.
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void editsNickNameIntroductionAndEmail() throws Exception {
		// Index 1 of the login result is the token; index 0 is the user id, as GerenTest reads it.
		String token = TestSupport.loginNewUser(app)[1];
		XiuGaiZLActivity a = start(token);
		// The three arrays are parallel: row k opens the dialog, value k is typed and view k must
		// show it, e.g. k=2 clicks the youxiang row and waits for tv_xiugai_youxiang to read the
		// email.
		int[] rows = { R.id.rl_xiugai_name, R.id.rl_xiugai_jianjie, R.id.rl_xiugai_youxiang };
		int[] views = { R.id.tv_xiugai_name, R.id.tv_xiutgai_jianjie, R.id.tv_xiugai_youxiang };
		String[] values = { "小画家", "爱画画", "me@mail.example" };
		for (int k = 0; k < 3; k++) {
			TextView tv = (TextView) a.findViewById(views[k]);
			a.findViewById(rows[k]).performClick();
			edit(values[k]);
			// A copy of k, because the lambda may only capture an effectively final local.
			int n = k;
			// Waiting for each label before the next row means the toast and server checks after
			// the loop see all three saves.
			TestSupport.await(() -> values[n].equals(tv.getText().toString()));
		}
		// Only the latest toast is read, which is the one from the third save.
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("小画家", Media.profile(token).getString("nick_name"));
		assertEquals("爱画画", Media.profile(token).getString("introduction"));
		// Email is nested under info in the profile, unlike nick name and introduction.
		assertEquals("me@mail.example", Media.profile(token).getJSONObject("info").getString("email"));
	}

	@Test
	public void anEmptyNickNameIsRefused() throws Exception {
		String token = TestSupport.loginNewUser(app)[1];
		// Read before the screen opens so the test can show that neither the label nor the server
		// changed.
		String before = Media.profile(token).getString("nick_name");
		XiuGaiZLActivity a = start(token);
		a.findViewById(R.id.rl_xiugai_name).performClick();
		edit("");
		// The refusal shows only as a toast, so the wait is on its text, not on the label.
		TestSupport.await(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, ((TextView) a.findViewById(R.id.tv_xiugai_name)).getText().toString());
		assertEquals(before, Media.profile(token).getString("nick_name"));
	}

	@Test
	public void choosesGender() throws Exception {
		String token = TestSupport.loginNewUser(app)[1];
		XiuGaiZLActivity a = start(token);
		TextView tv = (TextView) a.findViewById(R.id.tv_xiugai_xingbie);
		a.findViewById(R.id.rl_xiugai_xingbie).performClick();
		// Item 1 shows as 女 and is stored as "2"; item 0 below shows as 男 and is stored as "1", so
		// for both items the stored code is the index plus one.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		TestSupport.await(() -> "女".equals(tv.getText().toString()) && "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", Media.profile(token).getString("gender"));

		// Choosing a second time checks that the dialog opens again and that the stored value is
		// overwritten, not only set once.
		a.findViewById(R.id.rl_xiugai_xingbie).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		TestSupport.await(() -> "男".equals(tv.getText().toString()));
		assertEquals("1", Media.profile(token).getString("gender"));
	}

	@Test
	public void uploadsAnAvatarFromTheGallery() throws Exception {
		String token = TestSupport.loginNewUser(app)[1];
		// An image file on disk, so the bytes the server later serves can be compared with it.
		File file = Media.image("avatar.png", Color.ORANGE);
		// Adding the file to the gallery yields a content Uri that the pick result can carry.
		android.net.Uri picked = Media.gallery().add("Pictures", file);
		XiuGaiZLActivity a = start(token);

		a.findViewById(R.id.ri_xiugai_touxiang).performClick();
		ShadowActivity.IntentForResult f = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(AvatarSelectActivity.class.getName(), f.intent.getComponent().getClassName());
		// The avatar click uses request code 87; receiveResult below passes the same started
		// intent so the result reaches that request.
		assertEquals(87, f.requestCode);
		AvatarSelectActivity s = Robolectric.buildActivity(AvatarSelectActivity.class, f.intent).setup().get();
		s.findViewById(R.id.tv_select_avatar_picture).performClick();
		ShadowActivity.IntentForResult g = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, g.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, g.intent.getData());
		// Feeds the pick result straight to the selector, which turns the Uri back into the file
		// path and finishes with it in the "path" extra.
		shadowOf(s).receiveResult(g.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertTrue(s.isFinishing());
		assertEquals(file.getPath(), shadowOf(s).getResultIntent().getStringExtra("path"));

		// Hands the selector's result code and intent back to the profile screen as the result of
		// its request.
		shadowOf(a).receiveResult(f.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		// The avatar preference only takes this form after the upload reply, so the wait ends once
		// the new address is stored; it is then checked against the server's profile.
		TestSupport.await(() -> SPBiz.getAvatar(app).endsWith("-ones.avatar"));
		String avatar = Media.profile(token).getString("avatar");
		assertEquals(avatar, SPBiz.getAvatar(app));
		assertTrue(avatar.startsWith("http://cdn.example/"));
		// the stored image is the picked file
		InputStream in = new URL(avatar).openStream();
		byte[] served = in.readAllBytes();
		in.close();
		assertArrayEquals(Files.readAllBytes(file.toPath()), served);
	}

	@Test
	public void choosesSchoolThroughProvinceAndSchoolLists() throws Exception {
		String token = TestSupport.loginNewUser(app)[1];
		XiuGaiZLActivity a = start(token);
		// An edit before: the school's reply must not write into its field.
		TextView name = (TextView) a.findViewById(R.id.tv_xiugai_name);
		a.findViewById(R.id.rl_xiugai_name).performClick();
		edit("小画家");
		TestSupport.await(() -> "小画家".equals(name.getText().toString()));
		// Clears the toast from the name edit so the later wait can only be met by the school
		// change's own toast.
		ShadowToast.reset();
		a.findViewById(R.id.rl_xiugai_xuexiao).performClick();
		ShadowActivity.IntentForResult f = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(XueXiaoSFActivity.class.getName(), f.intent.getComponent().getClassName());
		// The school row uses request code 32; the province screen's result is routed back with
		// it.
		assertEquals(32, f.requestCode);

		XueXiaoSFActivity sf = Robolectric.buildActivity(XueXiaoSFActivity.class, f.intent).setup().get();
		ListView provinces = (ListView) sf.findViewById(R.id.lv_xuexiao_sf_content);
		// The province list fills asynchronously, so the wait is for all three of its rows.
		TestSupport.await(() -> provinces.getAdapter().getCount() == 3);
		pick(provinces, "广东省");
		ShadowActivity.IntentForResult g = shadowOf(sf).getNextStartedActivityForResult();
		assertEquals(XuexiaoXuanzeActivity.class.getName(), g.intent.getComponent().getClassName());
		// The picked province's code travels as the "sf" extra, and the school screen loads its
		// list for it.
		assertEquals("440000", g.intent.getStringExtra("sf"));

		XuexiaoXuanzeActivity x = Robolectric.buildActivity(XuexiaoXuanzeActivity.class, g.intent).setup().get();
		ListView schools = (ListView) x.findViewById(R.id.lv_xuexiao_xuanze_content);
		// The school list's adapter is only set once its data has loaded, so null means not ready.
		TestSupport.await(() -> schools.getAdapter() != null);
		assertEquals(3, schools.getAdapter().getCount());
		pick(schools, "广州美术学院");
		assertTrue(x.isFinishing());
		// The school screen's result goes to the province screen, which must finish and pass the
		// school id on in its own result.
		shadowOf(sf).receiveResult(g.intent, shadowOf(x).getResultCode(), shadowOf(x).getResultIntent());
		assertTrue(sf.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(sf).getResultCode());
		assertEquals("4", shadowOf(sf).getResultIntent().getStringExtra("school_id"));

		shadowOf(a).receiveResult(f.intent, shadowOf(sf).getResultCode(), shadowOf(sf).getResultIntent());
		// The label is set at once from the result, while the server save is checked only after
		// the toast appears.
		assertEquals("广州美术学院", ((TextView) a.findViewById(R.id.tv_xiugai_xuexiao)).getText().toString());
		TestSupport.await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("广州美术学院",
				Media.profile(token).getJSONObject("info").getJSONObject("school").getString("name"));
		assertEquals("小画家", name.getText().toString());
	}
}
