/*
 * Stand-in for ShareSDK 2.x, written from the app's calls: the account held for one platform,
 * kept in SharedPreferences so every Platform instance of that platform sees it.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {

	private final SharedPreferences prefs;

	PlatformDb(Context context, String platformName) {
		prefs = context.getSharedPreferences("ShareSDK_" + platformName, Context.MODE_PRIVATE);
	}

	public String getUserId() {
		return prefs.getString("userId", null);
	}

	public String getToken() {
		return prefs.getString("token", null);
	}

	String getNickname() {
		return prefs.getString("nickname", null);
	}

	void save(String userId, String token, String nickname) {
		prefs.edit().putString("userId", userId).putString("token", token).putString("nickname", nickname).commit();
	}

	void clear() {
		prefs.edit().clear().commit();
	}
}
