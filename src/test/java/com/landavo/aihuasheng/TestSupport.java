package com.landavo.aihuasheng;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import android.content.Context;
import android.os.Looper;

import com.landavo.aihuasheng.biz.SPBiz;

/**
 * Shared by the tests: waiting for the stub server's replies, and accounts on it.
 * Volley and the other network work run on real threads; their replies come through the
 * paused main looper, which is idled here until they have arrived.
 */
public final class TestSupport {

	/**
	 * Counter suffix for account names, so two names made in the same millisecond still differ.
	 */
	private static final AtomicInteger COUNT = new AtomicInteger();

	/** Idles the main looper until the condition holds, for 15 seconds at most. */
	public static void await(Callable<Boolean> condition) throws Exception {
		// The condition is checked before the deadline, so one that holds on the last pass still
		// passes; fail throws and ends the loop.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs everything queued on the paused main looper, so replies posted there are
			// delivered before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			// Gives the network threads time to post their replies before the next idle.
			Thread.sleep(20);
		}
	}

	/** Idles the main looper for the given time, for checks that something did not happen. */
	public static void idleFor(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One more idle runs anything posted during the last sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A fresh account name that the app's rules accept. */
	public static String newAccount() {
		// The millisecond part has at most 8 digits; for example "t" + 12345678 + 3 gives
		// "t123456783".
		return "t" + (System.currentTimeMillis() % 100000000) + COUNT.incrementAndGet();
	}

	/**
	 * Registers a fresh account on the stub server and stores its uid and token as the app's login
	 * does. Returns {uid, token, account}.
	 */
	public static String[] loginNewUser(Context context) throws Exception {
		String account = newAccount();
		// The register reply is not used; the uid and token come from the login that follows.
		post("https://api.example/apis/register", null, "user_name", account, "password", "123456");
		JSONObject data = post("https://app.example/apis/login", null, "user_name", account,
				"password", "123456").getJSONObject("data");
		String uid = data.getJSONObject("user").getString("uid");
		String token = data.getString("token");
		SPBiz.setUid(context, uid);
		SPBiz.setToken(context, token);
		return new String[] { uid, token, account };
	}

	/** A GET on the stub server, as the app sends it. */
	public static JSONObject get(String url, String token) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// A null token sends no token header at all.
		if (token != null) {
			conn.setRequestProperty("token", token);
		}
		return read(conn);
	}

	/** A form POST on the stub server; params are name, value pairs. */
	public static JSONObject post(String url, String token, String... params) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		if (token != null) {
			conn.setRequestProperty("token", token);
		}
		StringBuilder body = new StringBuilder();
		// Params must come in name, value pairs; an odd count throws at params[i + 1]. Only values
		// are URL-encoded, so "q", "a b" becomes "q=a+b".
		for (int i = 0; i < params.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(params[i]).append('=')
					.append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	private static JSONObject read(HttpURLConnection conn) throws Exception {
		// For an error status, getInputStream throws, so the test fails there instead of parsing
		// an error body.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		// The reply must be a JSON object, or this throws.
		return new JSONObject(bytes.toString("UTF-8"));
	}
}
