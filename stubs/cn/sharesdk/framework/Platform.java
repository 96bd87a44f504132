/*
 * Stand-in for ShareSDK 2.x, written from the app's calls. There is no QQ or Weibo here:
 * authorising (showUser) creates a local account for the platform (user id, token, nickname) and
 * keeps it until removeAccount; share reports success. Listener calls go to the main looper.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public abstract class Platform {

	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final PlatformDb db;
	private PlatformActionListener listener;

	protected Platform(Context context) {
		db = new PlatformDb(context, getName());
	}

	public abstract String getName();

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Client SSO or web page: both authorise the same way here. */
	public void SSOSetting(boolean disable) {
	}

	public boolean isValid() {
		return db.getToken() != null;
	}

	public void removeAccount() {
		db.clear();
	}

	/**
	 * Reports the authorised user's info (account null: the user of this platform), authorising
	 * first when no account is held: onComplete(this, 8, {"nickname": ...}).
	 */
	public void showUser(String account) {
		if (!isValid()) {
			String id = UUID.randomUUID().toString().replace("-", "");
			db.save(id, UUID.randomUUID().toString().replace("-", ""), getName() + "用户" + id.substring(0, 6));
		}
		final HashMap<String, Object> user = new HashMap<>();
		user.put("nickname", db.getNickname());
		report(ACTION_USER_INFOR, user);
	}

	/** Reports onComplete(this, 9, {}). */
	public void share(ShareParams params) {
		report(ACTION_SHARE, new HashMap<String, Object>());
	}

	private void report(final int action, final HashMap<String, Object> res) {
		final PlatformActionListener l = listener;
		new Handler(Looper.getMainLooper()).post(() -> l.onComplete(this, action, res));
	}

	public static class ShareParams {
	}
}
