/*
 * Covers the camera and cancel buttons of AvatarSelectActivity. The camera case installs Media's
 * fake gallery and takes the EXTRA_OUTPUT Uri from the capture intent. It writes a real PNG into
 * that Uri's file and returns RESULT_OK with no data. The activity must then finish with that
 * file's path in its "path" extra.
 */
package com.landavo.aihuasheng.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.activity.AvatarSelectActivity;

/** Job 74's picker: the camera and cancel (the gallery is in XiuGaiZLActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class AvatarSelectActivityTest {

	private AvatarSelectActivity start() {
		return Robolectric.buildActivity(AvatarSelectActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AvatarSelectActivity.class)).setup().get();
	}

	@Test
	public void returnsTheCamerasPhoto() throws Exception {
		// The gallery must be installed before the click, because the activity's insert for the
		// camera output goes to it.
		Media.Gallery gallery = Media.gallery();
		AvatarSelectActivity a = start();
		a.findViewById(R.id.tv_select_avatar_photo).performClick();
		ShadowActivity.IntentForResult f = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, f.intent.getAction());
		Uri out = f.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// the camera writes the photo into the gallery file it was given
		File photo = new File(gallery.path(out));
		Files.copy(Media.image("shot.png", Color.BLUE).toPath(), photo.toPath());
		// Null data matches a camera that saved to EXTRA_OUTPUT: the activity has to find the
		// photo through the Uri it chose itself.
		shadowOf(a).receiveResult(f.intent, Activity.RESULT_OK, null);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(photo.getPath(), shadowOf(a).getResultIntent().getStringExtra("path"));
	}

	@Test
	public void cancelReturnsNothing() throws Exception {
		AvatarSelectActivity a = start();
		a.findViewById(R.id.tv_select_avatar_quxiao).performClick();
		assertTrue(a.isFinishing());
		// Cancel finishes with no result intent at all, not an empty one.
		assertNull(shadowOf(a).getResultIntent());
	}
}
