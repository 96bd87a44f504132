package com.landavo.aihuasheng.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.landavo.aihuasheng.R;
import com.landavo.aihuasheng.base.BaseActivity;
import com.landavo.aihuasheng.biz.SPBiz;
import com.landavo.aihuasheng.util.T;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Draws over one image of a work (intent data: the image's Uri; extra "uid": the work) and sends
 * the drawing as a picture reply (图评) of that work.
 */
public class HuaHuaActivity extends BaseActivity {

	/** The pen colours; the colour button steps through them. */
	private static final int[] COLORS = { Color.RED, Color.BLACK, Color.BLUE, Color.GREEN,
			Color.YELLOW, Color.WHITE };
	/**
	 * The work's id; it is sent as pictures_id.
	 */
	private String uid;
	private ImageView ivContent, ivFanhui;
	private Button btColor, btQingchu, btFasong;
	/** The image as opened, and the copy that is drawn on. */
	private Bitmap original, bitmap;
	private Canvas canvas;
	private Paint paint;
	private int colorIndex = 0;
	private float lastX, lastY;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_huahua_fanhui:
			finish();
			break;
		case R.id.bt_huahua_choose_color:
			// The index wraps: with six colours, 5 goes back to 0, red.
			colorIndex = (colorIndex + 1) % COLORS.length;
			paint.setColor(COLORS[colorIndex]);
			btColor.setTextColor(COLORS[colorIndex]);
			break;
		case R.id.bt_huahua_qingchu:
			qingchu();
			break;
		case R.id.bt_huahua_fasong:
			try {
				// One fixed cache file, overwritten by each send.
				File file = new File(getCacheDir(), "huahua.jpg");
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				// Token, then upload, then reply: each step starts only when the one before
				// succeeds.
				getqnToken(file.getPath());
			} catch (Exception e) {
				e.printStackTrace();
				T.showShort(mContext, "发送失败");
			}
			break;
		}
	}

	/** Starts again from the image as opened. */
	private void qingchu() {
		// The copy is drawn on, so original stays as opened for the next reset. A Canvas needs a
		// mutable bitmap, hence copy(..., true).
		bitmap = original.copy(Bitmap.Config.ARGB_8888, true);
		// A new Canvas for the new copy; the old one would draw on the dropped bitmap.
		canvas = new Canvas(bitmap);
		ivContent.setImageBitmap(bitmap);
	}

	// 获取七牛token
	private void getqnToken(final String path) {
		String url = "https://app.example/apis/qiniu/images/token";
		JsonObjectRequest req = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject obj) {
						try {
							// Only code 1 is success. A missing field throws and takes the same
							// path.
							if (obj.getInt("code") != 1) {
								T.showShort(mContext, "获取数据失败，请重试");
							} else {
								JSONObject o = obj.getJSONObject("data");
								// The server picks the storage key.
								shangChuan(path, o.getString("uptoken"), o.getString("save_key"));
							}
						} catch (Exception e) {
							T.showShort(mContext, "获取数据失败，请重试");
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						T.showShort(mContext, "加载失败，请检查您的网络");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("token", SPBiz.getToken(mContext));
				return headers;
			}
		};
		mQueue.add(req);
	}

	// 上传到七牛
	private void shangChuan(String path, String uptoken, String saveKey) {
		new UploadManager().put(path, saveKey, uptoken, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				if (info.isOK()) {
					// The key reported by the upload is the one put into the reply's URL.
					fasong(key);
				} else {
					T.showShort(mContext, "上传失败");
				}
			}
		}, null);
	}

	// 发表图评
	private void fasong(final String key) {
		String url = "https://gallery.example/apis/reply/new";
		StringRequest sr = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(response);
							// Here code is read as a string. A missing code throws and lands in
							// the catch.
							if (json.getString("code").equals("1")) {
								T.showShort(mContext, "发送成功");
								finish();
							} else {
								T.showShort(mContext, "发送失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
							T.showShort(mContext, "发送失败");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						T.showShort(mContext, "发送失败，请检查您的网络");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("pictures_id", uid);
				map.put("info", "http://cdn.example/" + key + "-ones.tiny");
				map.put("type", "picture");
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("token", SPBiz.getToken(mContext));
				return headers;
			}
		};
		mQueue.add(sr);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_hua_hua);
	}

	@Override
	protected void initStatus() {
		uid = getIntent().getStringExtra("uid");
		try {
			// If the Uri cannot be opened, or decodeStream returns null, original stays null and
			// setupView ends the screen.
			InputStream in = getContentResolver().openInputStream(getIntent().getData());
			original = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setColor(COLORS[colorIndex]);
	}

	@Override
	protected void setupView() {
		ivContent = (ImageView) findViewById(R.id.iv_huahua_content);
		ivFanhui = (ImageView) findViewById(R.id.iv_huahua_fanhui);
		btColor = (Button) findViewById(R.id.bt_huahua_choose_color);
		btQingchu = (Button) findViewById(R.id.bt_huahua_qingchu);
		btFasong = (Button) findViewById(R.id.bt_huahua_fasong);
		btColor.setTextColor(COLORS[colorIndex]);
		// setupView runs after initStatus, so original is already known here. The return skips the
		// stroke width and qingchu.
		if (original == null) {
			T.showShort(mContext, "图片加载失败");
			finish();
			return;
		}
		// The pen keeps the same width relative to the image, whatever its size.
		paint.setStrokeWidth(Math.max(original.getWidth(), original.getHeight()) / 100f + 1);
		// Also makes bitmap and canvas for the first time.
		qingchu();
	}

	@Override
	protected void addListener() {
		ivFanhui.setOnClickListener(this);
		btColor.setOnClickListener(this);
		btQingchu.setOnClickListener(this);
		btFasong.setOnClickListener(this);
		ivContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// From the view's coordinates to the image's.
				Matrix inverse = new Matrix();
				// Padding comes off first, because the image matrix maps into the area inside the
				// padding.
				ivContent.getImageMatrix().invert(inverse);
				float[] p = { event.getX() - ivContent.getPaddingLeft(),
						event.getY() - ivContent.getPaddingTop() };
				inverse.mapPoints(p);
				// DOWN draws a dot, so a tap leaves a mark. MOVE joins the last point to this one.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					canvas.drawPoint(p[0], p[1], paint);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					canvas.drawLine(lastX, lastY, p[0], p[1], paint);
				}
				lastX = p[0];
				lastY = p[1];
				ivContent.invalidate();
				// Returning true on DOWN keeps the gesture's MOVE events coming.
				return true;
			}
		});
	}
}
