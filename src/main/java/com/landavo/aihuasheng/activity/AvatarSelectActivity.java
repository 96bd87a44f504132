package com.landavo.aihuasheng.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.base.BaseActivity;
import com.landavo.aihuasheng.util.T;

/** Avatar from the camera or the gallery; returns the image's file path as "path" */
public class AvatarSelectActivity extends BaseActivity {

	/**
	 * Request codes: onActivityResult takes the Uri from photoUri only for PAIZHAO, and from the
	 * result intent otherwise.
	 */
	private static final int PAIZHAO = 1;
	private static final int XIANGCE = 2;

	private TextView tvPhoto, tvPicture, tvQuxiao;
	/** the new gallery file the camera writes into */
	private Uri photoUri;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_avatar_select);
	}

	@Override
	protected void initStatus() {
	}

	@Override
	protected void setupView() {
		tvPhoto = (TextView) findViewById(R.id.tv_select_avatar_photo);
		tvPicture = (TextView) findViewById(R.id.tv_select_avatar_picture);
		tvQuxiao = (TextView) findViewById(R.id.tv_select_avatar_quxiao);
	}

	@Override
	protected void addListener() {
		tvPhoto.setOnClickListener(this);
		tvPicture.setOnClickListener(this);
		tvQuxiao.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_select_avatar_photo:
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, "avatar_" + System.currentTimeMillis() + ".jpg");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			// The gallery entry is made before the camera starts so the camera has a Uri to write
			// into; onActivityResult reads it back from photoUri.
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(camera, PAIZHAO);
			break;
		case R.id.tv_select_avatar_picture:
			Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pick, XIANGCE);
			break;
		case R.id.tv_select_avatar_quxiao:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On a cancel no result is set, so the caller gets RESULT_CANCELED.
		if (resultCode != RESULT_OK) {
			return;
		}
		// The camera wrote into photoUri, so its result intent is not read.
		Uri uri = requestCode == PAIZHAO ? photoUri : data.getData();
		String path = null;
		// Only the DATA column, the file path. A null cursor or an empty one leaves path null.
		Cursor c = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
				null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				path = c.getString(0);
			}
			c.close();
		}
		// With no path this screen stays open, so the user can pick again.
		if (path == null) {
			T.showShort(mContext, "获取图片失败");
			return;
		}
		Intent i = new Intent();
		i.putExtra("path", path);
		setResult(RESULT_OK, i);
		finish();
	}
}
