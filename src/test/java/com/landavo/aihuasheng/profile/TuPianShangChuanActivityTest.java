/*
 * Drives the image upload flow across TuPianShangChuanActivity, XiangceActivity,
 * XiangceXiangqingActivity and PhotoActivity. These screens share the static list Bimp.drr of
 * picked paths. The @Before method empties it so that picks do not leak between tests, and some
 * tests fill it directly to skip the picker. Albums come from Media's fake gallery, read through
 * AlbumHelper. The images are small distinct PNG files made by files. Sending is checked end to
 * end against the server, down to the stored bytes of each image.
 */
package com.landavo.aihuasheng.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.Color;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.TestSupport;
import com.landavo.aihuasheng.activity.PhotoActivity;
import com.landavo.aihuasheng.activity.TuPianShangChuanActivity;
import com.landavo.aihuasheng.activity.XiangceActivity;
import com.landavo.aihuasheng.activity.XiangceXiangqingActivity;
import com.landavo.aihuasheng.entity.Bimp;
import com.landavo.aihuasheng.entity.ImageItem;
import com.landavo.aihuasheng.util.AlbumHelper;

/** Jobs 80-82: picking images from the albums, previewing and deleting them, and sending a work. */
@RunWith(RobolectricTestRunner.class)
public class TuPianShangChuanActivityTest {

	@Before
	public void noImagesPicked() {
		Bimp.drr.clear();
	}

	private static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static void click(GridView gv, int position) {
		// Gets a real item view from the adapter so the grid's item click listener receives a
		// view, a position and an id, the id being the position.
		gv.performItemClick(gv.getAdapter().getView(position, null, gv), position, position);
	}

	/** Taps an image of the album grid, as XiangCeXQAdapter takes taps on the image. */
	private static void tap(GridView gv, int position) {
		// Clicks the image view inside the item, not the item itself.
		gv.getAdapter().getView(position, null, gv).findViewById(R.id.image).performClick();
	}

	private static List<String> files(String prefix, int n) throws Exception {
		List<String> l = new ArrayList<String>();
		for (int k = 0; k < n; k++) {
			// Each file gets its own red value, 25 * k, so the images differ in bytes; k = 2 gives
			// red 50. The byte comparison in the send test relies on this.
			l.add(Media.image(prefix + k + ".png", new Color(25 * k, 90, 200)).getPath());
		}
		return l;
	}

	@Test
	public void picksImagesFromAnAlbum() throws Exception {
		Media.Gallery gallery = Media.gallery();
		List<String> camera = files("cam", 3);
		for (String p : camera) {
			// Three images in Camera and one in Screenshots give two albums.
			gallery.add("Camera", new File(p));
		}
		gallery.add("Screenshots", new File(files("shot", 1).get(0)));
		// the albums are read once per process, at first use: here, after this gallery was filled
		AlbumHelper.getHelper().init(RuntimeEnvironment.getApplication());
		AlbumHelper.getHelper().getImagesBucketList(true);
		ActivityController<TuPianShangChuanActivity> ctl = Robolectric.buildActivity(
				TuPianShangChuanActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TuPianShangChuanActivity.class)).setup();
		TuPianShangChuanActivity t = ctl.get();
		GridView grid = (GridView) t.findViewById(R.id.gv_tupian_shangchuan_content);
		// With nothing picked, the grid holds only the add tile.
		assertEquals(1, grid.getAdapter().getCount());

		// the add tile opens the albums
		click(grid, 0);
		Intent i = shadowOf(t).getNextStartedActivity();
		assertEquals(XiangceActivity.class.getName(), i.getComponent().getClassName());
		XiangceActivity albums = start(XiangceActivity.class, i);
		GridView ag = (GridView) albums.findViewById(R.id.gv_xiangce_content);
		// Two albums, and position 0 must be Camera, as its three-image list below shows.
		assertEquals(2, ag.getAdapter().getCount());
		click(ag, 0);
		i = shadowOf(albums).getNextStartedActivity();
		assertEquals(XiangceXiangqingActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(3, ((List<?>) i.getSerializableExtra("imagelist")).size());

		XiangceXiangqingActivity x = start(XiangceXiangqingActivity.class, i);
		GridView xg = (GridView) x.findViewById(R.id.gridview);
		Button done = (Button) x.findViewById(R.id.bt);
		assertEquals(3, xg.getAdapter().getCount());
		// The taps are out of order, 2 then 0, and the done button counts them as 2.
		tap(xg, 2);
		tap(xg, 0);
		assertEquals("完成(2)", done.getText().toString());
		done.performClick();
		assertTrue(x.isFinishing());
		// Done also finishes the album list, so the flow returns straight to the upload screen.
		assertTrue(albums.isFinishing());
		// Bimp.drr ends in album order, camera 0 then camera 2, not in tap order.
		assertEquals(Arrays.asList(camera.get(0), camera.get(2)), Bimp.drr);

		// back on the upload screen: two images and the add tile
		ctl.pause().stop().restart().start().resume();
		// After a full restart cycle, the grid reflects Bimp.drr: 2 picked images plus the add
		// tile make 3.
		assertEquals(3, grid.getAdapter().getCount());
	}

	@Test
	public void takesAtMostNineImages() throws Exception {
		// With eight already picked there is room for one: the first tap is taken and the second
		// is refused with a toast.
		Bimp.drr.addAll(files("had", 8));
		ArrayList<ImageItem> album = new ArrayList<ImageItem>();
		for (String p : files("new", 2)) {
			ImageItem item = new ImageItem();
			item.imagePath = p;
			album.add(item);
		}
		Intent i = new Intent(RuntimeEnvironment.getApplication(), XiangceXiangqingActivity.class);
		i.putExtra("imagelist", album);
		// An album list is opened first, as on the real path where done also finishes it.
		start(XiangceActivity.class, new Intent(RuntimeEnvironment.getApplication(), XiangceActivity.class));
		XiangceXiangqingActivity x = start(XiangceXiangqingActivity.class, i);
		GridView xg = (GridView) x.findViewById(R.id.gridview);
		tap(xg, 0);
		tap(xg, 1);
		TestSupport.await(() -> "最多选择9张图片".equals(ShadowToast.getTextOfLatestToast()));
		x.findViewById(R.id.bt).performClick();
		// Only the first new image was added, appended at index 8 after the eight old ones.
		assertEquals(9, Bimp.drr.size());
		assertEquals(album.get(0).imagePath, Bimp.drr.get(8));
	}

	@Test
	public void previewsAndDeletesAnImage() throws Exception {
		Bimp.drr.addAll(files("pre", 3));
		// A copy of the order before deleting, used for the comparison afterwards.
		List<String> before = new ArrayList<String>(Bimp.drr);
		TuPianShangChuanActivity t = start(TuPianShangChuanActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TuPianShangChuanActivity.class));
		GridView grid = (GridView) t.findViewById(R.id.gv_tupian_shangchuan_content);
		// Position 1 is the second picked image; that index reaches PhotoActivity as the "ID"
		// extra, and the pager opens on it.
		click(grid, 1);
		Intent i = shadowOf(t).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("ID", -1));

		PhotoActivity p = start(PhotoActivity.class, i);
		ViewPager vp = (ViewPager) p.findViewById(R.id.viewpager);
		assertEquals(3, vp.getAdapter().getCount());
		assertEquals(1, vp.getCurrentItem());
		// Delete removes the shown item from Bimp.drr itself and shrinks the pager from 3 to 2,
		// leaving items 0 and 2, without closing the screen.
		p.findViewById(R.id.photo_bt_del).performClick();
		assertEquals(Arrays.asList(before.get(0), before.get(2)), Bimp.drr);
		assertEquals(2, vp.getAdapter().getCount());
		assertFalse(p.isFinishing());
		p.findViewById(R.id.photo_bt_enter).performClick();
		assertTrue(p.isFinishing());
	}

	@Test
	public void sendsAWorkWithItsImages() throws Exception {
		// me[0] is the user id used in the list query, and me[1] is the token.
		String[] me = TestSupport.loginNewUser(RuntimeEnvironment.getApplication());
		List<String> images = files("work", 2);
		Bimp.drr.addAll(images);
		TuPianShangChuanActivity t = start(TuPianShangChuanActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TuPianShangChuanActivity.class));
		((EditText) t.findViewById(R.id.et_tupian_shangchuan_wenben)).setText("我的新画");
		t.findViewById(R.id.tv_tupian_shangchuan_fasong).performClick();
		TestSupport.await(() -> t.isFinishing());

		// lists show a work once it has images
		JSONArray[] mine = new JSONArray[1];
		// One-element arrays let the wait lambda hand its last reads out to the asserts below.
		JSONObject[] work = new JSONObject[1];
		TestSupport.await(() -> {
			mine[0] = TestSupport.get("http://app.example/apis/user/" + me[0] + "/pictures?page=1", me[1])
					.getJSONObject("data").getJSONArray("pictures");
			// An empty list means the work is not listed yet, so the wait goes on.
			if (mine[0].length() == 0) {
				return false;
			}
			work[0] = TestSupport.get("http://app.example/apis/pictures/" + mine[0].getJSONObject(0).getString("uid"),
					me[1]).getJSONObject("data").getJSONObject("pictures");
			// The wait ends only once both images are attached to the work.
			return work[0].getJSONArray("pictures").length() == 2;
		});
		assertEquals(1, mine[0].length());
		assertEquals("我的新画", work[0].getString("title"));
		// each image is stored as sent (the order of the two uploads is not fixed)
		List<String> sent = new ArrayList<String>();
		for (String p : images) {
			// The bytes are kept as their Arrays.toString form, so List.remove can match them by
			// equals.
			sent.add(Arrays.toString(Files.readAllBytes(new File(p).toPath())));
		}
		for (int k = 0; k < 2; k++) {
			InputStream in = new URL(work[0].getJSONArray("pictures").getJSONObject(k).getString("pic_url")).openStream();
			// remove takes away one match at a time, so each stored image must pair with a
			// different sent file, in either order.
			assertTrue(sent.remove(Arrays.toString(in.readAllBytes())));
			in.close();
		}
	}

	@Test
	public void refusesWithoutTextOrWithoutImages() throws Exception {
		TestSupport.loginNewUser(RuntimeEnvironment.getApplication());
		TuPianShangChuanActivity t = start(TuPianShangChuanActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TuPianShangChuanActivity.class));
		// With both the text and the images empty, the toast shown is the one for the text.
		t.findViewById(R.id.tv_tupian_shangchuan_fasong).performClick();
		assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) t.findViewById(R.id.et_tupian_shangchuan_wenben)).setText("没有图");
		t.findViewById(R.id.tv_tupian_shangchuan_fasong).performClick();
		// With text but no images, the toast changes to the one for images.
		assertEquals("请至少上传一张图片", ShadowToast.getTextOfLatestToast());
		// Idles before checking, so that a delayed finish would still be caught.
		TestSupport.idleFor(300);
		assertFalse(t.isFinishing());
	}
}
