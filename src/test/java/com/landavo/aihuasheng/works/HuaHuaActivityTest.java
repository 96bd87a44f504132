/*
 * Drives HuaHuaActivity, which draws over an image opened from a content URI and sends the result
 * as a picture reply of a work. The main test creates a work as a new user, then opens and stops
 * the work's detail screen. It feeds the gallery URI with bytes downloaded from the server, then
 * draws, changes color, clears, draws again and sends. The reply is then checked on the server and
 * on the detail screen once that screen resumes. The second test gives a file that cannot be read
 * and expects the screen to close.
 */
package com.landavo.aihuasheng.works;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.TestSupport;
import com.landavo.aihuasheng.activity.HuaHuaActivity;
import com.landavo.aihuasheng.activity.PicXiangqingActivity;

/** Job 42's end: drawing on an image and sending it as a picture reply of the work. */
@RunWith(RobolectricTestRunner.class)
public class HuaHuaActivityTest {

	/**
	 * One finger stroke: down at (20, 20), a move to (60, 40) and up there, dispatched to the
	 * image view 20 ms apart.
	 */
	private static void stroke(ImageView iv) {
		long t = SystemClock.uptimeMillis();
		iv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		iv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 60, 40, 0));
		iv.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 60, 40, 0));
	}

	private static Bitmap shown(ImageView iv) {
		// The cast requires the image view to hold a BitmapDrawable.
		return ((BitmapDrawable) iv.getDrawable()).getBitmap();
	}

	private static byte[] download(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Copies the stream in 4096-byte chunks until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	@Test
	public void drawsAndSendsAPictureReplyThatTheWorkThenShows() throws Exception {
		String[] me = TestSupport.loginNewUser(RuntimeEnvironment.getApplication());
		// Index 1 is the new user's token, and the new work starts with no replies, so exactly one
		// reply is expected later.
		String work = Works.newWork(me[1], "画一笔");
		// The image as ImageActivity left it in the gallery
		String image = TestSupport.get(Works.API + "/pictures/2000001", "").getJSONObject("data")
				.getJSONObject("pictures").getString("pic_url").replace("ones.tiny", "ones.large");
		// The work is open; the user goes from it to the drawing screen
		ActivityController<PicXiangqingActivity> detail = Robolectric.buildActivity(PicXiangqingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PicXiangqingActivity.class).putExtra("uid", work))
				.setup();
		// This reference is kept and used again after the detail screen stops and restarts.
		final ListView lv = (ListView) detail.get().findViewById(R.id.lv_guanzhu_content);
		Works.awaitAdapter(lv);
		// Pausing and stopping the detail screen stand for leaving it for the drawing screen; it
		// is restarted at the end.
		detail.pause().stop();
		Uri uri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/9");
		// Robolectric's content resolver returns these downloaded bytes when the activity opens
		// this URI, so drawing starts from a real image.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri,
				new ByteArrayInputStream(download(image)));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HuaHuaActivity.class);
		i.setData(uri);
		i.putExtra("uid", work);
		// The image arrives as the intent's data, and the uid names the work that the reply goes
		// to.
		HuaHuaActivity a = Robolectric.buildActivity(HuaHuaActivity.class, i).setup().get();

		ImageView iv = (ImageView) a.findViewById(R.id.iv_huahua_content);
		// The bitmap before any stroke, kept so the test can check that clearing puts a different
		// one in place.
		Bitmap first = shown(iv);
		stroke(iv);
		Button color = (Button) a.findViewById(R.id.bt_huahua_choose_color);
		int red = color.getCurrentTextColor();
		color.performClick();
		// The color button's own text color is expected to change on the click.
		assertNotEquals(red, color.getCurrentTextColor());
		a.findViewById(R.id.bt_huahua_qingchu).performClick();
		// After clearing, the view must show a different bitmap object from the one first shown.
		assertNotSame(first, shown(iv));
		stroke(iv);

		a.findViewById(R.id.bt_huahua_fasong).performClick();
		// Sending is expected to finish the activity and leave a success toast.
		TestSupport.await(() -> a.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		JSONArray replys = Works.list(Works.API + "/pictures/" + work + "/replys?type=picture&page=1", me[1],
				"replys");
		// The work is new, so its only picture reply is this one.
		assertEquals(1, replys.length());
		String info = replys.getJSONObject(0).getString("info");
		assertEquals(me[0], replys.getJSONObject(0).getJSONObject("creator").getString("uid"));
		// The reply's info is a URL that must answer with HTTP 200.
		assertEquals(200, ((HttpURLConnection) new URL(info).openConnection()).getResponseCode());

		// Back on the work, its picture-reply grid shows the drawing
		detail.restart().start().resume();
		// The grid is awaited because the resumed screen fills it asynchronously.
		TestSupport.await(() -> grid(lv).getAdapter().getCount() == 1);
		assertEquals(info, ((com.landavo.aihuasheng.entity.PictureReplysEntity) grid(lv).getAdapter().getItem(0)).info);
	}

	private static GridView grid(ListView lv) {
		HeaderViewListAdapter ad = (HeaderViewListAdapter) lv.getAdapter();
		// Positions on the header-wrapped adapter count headers and footers, so ad.getCount() - 1
		// is the last row, the one holding the picture-reply grid.
		return (GridView) ad.getView(ad.getCount() - 1, null, lv).findViewById(R.id.gv_pic_xiangqing_tuping_content);
	}

	@Test
	public void anImageThatCannotBeReadClosesTheScreen() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HuaHuaActivity.class);
		// The file is in the cache directory and the test never creates it, so opening it fails.
		i.setData(Uri.fromFile(new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "none.jpg")));
		i.putExtra("uid", "2000001");
		HuaHuaActivity a = Robolectric.buildActivity(HuaHuaActivity.class, i).setup().get();
		// The failed load shows the toast and finishes the screen during setup itself.
		assertEquals("图片加载失败", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}
}
