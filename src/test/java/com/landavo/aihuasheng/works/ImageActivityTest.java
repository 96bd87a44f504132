/*
 * Drives the full-screen image viewer through Robolectric. Each test builds it with the extras a
 * caller passes: the URL list, the start position, a source tag and the work uid. The tests then
 * check the page counter, how image URLs are resized by source, and what the edit button does. The
 * edit tests log in a fresh user against the backend and set the shadowed external-storage state.
 * They then wait on the main looper for the background work to end in a started activity or a
 * toast. Works.next consumes each started intent, so one call sees one launch.
 */
package com.landavo.aihuasheng.works;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.TestSupport;
import com.landavo.aihuasheng.activity.HuaHuaActivity;
import com.landavo.aihuasheng.activity.ImageActivity;
import com.landavo.aihuasheng.activity.LoginActivity;

/** Jobs 41 and 42: the full-screen viewer and its edit button. */
@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {

	/**
	 * The URLs are copied into an ArrayList because Bundle's string-list getter casts the extra to
	 * that type. setup() runs the activity to its resumed, visible state, so its views and pager
	 * exist when this returns.
	 */
	private static ImageActivity open(List<String> urls, int position, String where, String uid) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class);
		i.putExtra("picArr", new ArrayList<String>(urls));
		i.putExtra("position", position);
		i.putExtra("where", where);
		i.putExtra("uid", uid);
		return Robolectric.buildActivity(ImageActivity.class, i).setup().get();
	}

	/** The first image of a seeded work, as the detail screen passes it. */
	private static String seededImage() throws Exception {
		// Fetched live from the backend so the edit tests download an image the server really
		// stores.
		return TestSupport.get(Works.API + "/pictures/2000001", "").getJSONObject("data")
				.getJSONObject("pictures").getJSONArray("pictures").getJSONObject(0).getString("pic_url");
	}

	@Test
	public void pagerShowsTheCounterRewritesUrlsAndATapCloses() throws Exception {
		List<String> urls = Arrays.asList("http://cdn.example/a-ones.tiny", "http://cdn.example/b-ones.tiny",
				"http://cdn.example/c-ones.tiny");
		// This opens position 1 of 3 under the tuping source. The counter is one-based, so it
		// reads 2 and /3, and this source shows the edit button.
		ImageActivity a = open(urls, 1, "tuping", "2000001");
		ViewPager vp = (ViewPager) a.findViewById(R.id.vp_image_viewpager);
		assertEquals(3, vp.getAdapter().getCount());
		assertEquals(1, vp.getCurrentItem());
		assertEquals("2", ((TextView) a.findViewById(R.id.tv_image_l)).getText().toString());
		assertEquals("/3", ((TextView) a.findViewById(R.id.tv_image_r)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_image_bianji).getVisibility());
		// pathArr holds the URLs the pager loads. For tuping the trailing tiny size is swapped for
		// large, so b-ones.tiny becomes b-ones.large.
		List<String> paths = ReflectionHelpers.getField(a, "pathArr");
		assertEquals("http://cdn.example/b-ones.large", paths.get(1));

		// Without smooth scrolling the page change and its counter update happen at once, so
		// nothing is idled before the check.
		vp.setCurrentItem(2, false);
		assertEquals("3", ((TextView) a.findViewById(R.id.tv_image_l)).getText().toString());

		// A single tap on the shown image
		ShadowLooper.idleMainLooper();
		// The looper is idled first so the pager has laid out its pages. The up follows the down
		// 50 ms later at the same point, and a further second of clock lets delayed single-tap
		// handling run before finishing is checked.
		long t = SystemClock.uptimeMillis();
		vp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		vp.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(a.isFinishing());
	}

	@Test
	public void otherSourcesGetTheLightSizeAndNoEditButton() {
		// An empty source and the string null as uid are what the detail grid passes for a picture
		// reply. Such images get the light size and no edit button.
		ImageActivity a = open(Arrays.asList("http://cdn.example/a-ones.tiny"), 0, "", "null");
		List<String> paths = ReflectionHelpers.getField(a, "pathArr");
		assertEquals("http://cdn.example/a-ones.light", paths.get(0));
		assertEquals(View.GONE, a.findViewById(R.id.iv_image_bianji).getVisibility());
	}

	@Test
	public void editWithoutATokenOpensLogin() {
		ImageActivity a = open(Arrays.asList("http://cdn.example/a-ones.tiny"), 0, "tuping", "2000001");
		// No user is logged in, so the click goes straight to login, with this screen's name as
		// the where extra.
		a.findViewById(R.id.iv_image_bianji).performClick();
		Intent i = Works.next(a);
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("ImageActivity", i.getStringExtra("where"));
	}

	@Test
	public void editDownloadsStoresAndOpensTheDrawingScreen() throws Exception {
		TestSupport.loginNewUser(RuntimeEnvironment.getApplication());
		// Marks external storage as mounted so the edit goes on to download and store the image.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ImageActivity a = open(Arrays.asList(seededImage()), 0, "tuping", "2000001");
		// The device's gallery: the first image inserted in a test is number 1; its bytes go here.
		Uri stored = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
		// registerOutputStream sends bytes the activity writes to the stored URI into this buffer,
		// so the test can see the image was saved.
		ByteArrayOutputStream gallery = new ByteArrayOutputStream();
		shadowOf(a.getContentResolver()).registerOutputStream(stored, gallery);

		a.findViewById(R.id.iv_image_bianji).performClick();
		// The download runs off the main thread, so the test polls until an activity has been
		// started. peek leaves the intent for Works.next to consume.
		TestSupport.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = Works.next(a);
		assertEquals(HuaHuaActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(stored, i.getData());
		assertEquals("2000001", i.getStringExtra("uid"));
		// A non-empty buffer shows the image bytes went into the gallery entry the drawing screen
		// receives as its data.
		assertTrue(gallery.size() > 0);
	}

	/**
	 * Native graphics mode makes BitmapFactory really decode the fetched bytes. An HTML page then
	 * yields no bitmap, so the screen reports the failure and starts nothing.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void editOfAPictureThatIsNoImageSaysTheLoadFailed() throws Exception {
		TestSupport.loginNewUser(RuntimeEnvironment.getApplication());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A page that decodes to no bitmap, so nothing goes into the gallery.
		ImageActivity a = open(Arrays.asList("http://app.example/static/docs/net_protocol.html"), 0, "tuping",
				"2000001");
		a.findViewById(R.id.iv_image_bianji).performClick();
		TestSupport.await(() -> "图片加载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, Works.next(a));
	}

	@Test
	public void editWithoutStorageSaysSo() throws Exception {
		TestSupport.loginNewUser(RuntimeEnvironment.getApplication());
		// With storage removed, the edit stops before saving and only toasts that an SD card is
		// needed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ImageActivity a = open(Arrays.asList(seededImage()), 0, "tuping", "2000001");
		a.findViewById(R.id.iv_image_bianji).performClick();
		TestSupport.await(() -> "请先插入sd卡".equals(ShadowToast.getTextOfLatestToast()));
	}
}
