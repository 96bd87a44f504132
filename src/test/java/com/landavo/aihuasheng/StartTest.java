package com.landavo.aihuasheng;

import static com.landavo.aihuasheng.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.landavo.aihuasheng.activity.MainActivity;
import com.landavo.aihuasheng.entity.TJPicturesEntity;

/**
 * The app's start: MainActivity opens on the recommended page, filled from the server, and its
 * picture is saved as start.png in the build directory.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h840dp-xhdpi")
public class StartTest {

	@Test
	public void startShowsRecommendedPage() throws Exception {
		// The expected title and counts are read from the recommendation response.
		JSONObject data = TestSupport.get("https://shop.example/apis/index/recmd", null).getJSONObject("data");
		final JSONArray pictures = data.getJSONArray("pictures");
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final GridView works = (GridView) activity.findViewById(R.id.gv_guangchang_content);
		final GridView painters = (GridView) activity.findViewById(R.id.gv_guangchang_huashi_content);
		// The adapters are filled only after the response arrives, so the test waits for them
		// first.
		await(() -> works.getAdapter() != null && works.getAdapter().getCount() == pictures.length()
				&& painters.getAdapter().getCount() == data.getJSONArray("hot_users").length());
		assertEquals(pictures.getJSONObject(0).getString("title"),
				((TJPicturesEntity) works.getAdapter().getItem(0)).title);
		assertTrue(activity.findViewById(R.id.v_dot0).getVisibility() == View.VISIBLE);
		assertEquals("推荐", ((TextView) activity.findViewById(R.id.tv_guangchang_tuijian)).getText().toString());

		// Let the pictures come in before the picture is taken: Picasso hands them over in batches
		// after a delay on Robolectric's clock, so the clock is moved on while they load; and the
		// screen is drawn as its frames would be, which moves the banner's scrolling on.
		View decor = activity.getWindow().getDecorView();
		// The bitmap takes the decor's size: w360dp by h840dp at xhdpi (2x) is about 720 by 1680
		// pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Twenty rounds give 2 seconds of real time for loading threads and 6 seconds on the
		// looper's clock.
		for (int i = 0; i < 20; i++) {
			// The real sleep lets background loads finish; idleFor then runs what they posted to
			// the main looper.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			decor.draw(canvas);
		}
		// Cleared before the last draw so earlier frames do not show through transparent areas.
		bitmap.eraseColor(0);
		decor.draw(canvas);
		FileOutputStream out = new FileOutputStream(new File(buildDir(), "start.png"));
		// The quality value is ignored for PNG, which is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** The build directory: where the build put the resource apk that the tests run on. */
	private static File buildDir() throws Exception {
		Properties config = new Properties();
		InputStream in = StartTest.class.getClassLoader()
				.getResourceAsStream("com/android/tools/test_config.properties");
		config.load(in);
		in.close();
		// The picture is written next to the resource apk.
		return new File(config.getProperty("android_resource_apk")).getParentFile();
	}
}
