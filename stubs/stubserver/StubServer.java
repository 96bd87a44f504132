/*
 * Replacement for the app's backend, which cannot be had: the app calls one server under many
 * placeholder hosts (app.example, api.example, ...; see stubs/hosts), loads images from
 * cdn.example and uploads files through the Qiniu SDK to upload.qiniu.com / up.qiniu.com. This
 * server answers all of them on 127.0.0.1, http on port 80 and https on port 443, whatever the
 * Host header says:
 *   /apis/...                         the JSON API (Api.java), from in-memory state seeded from
 *                                     stubs/stubserver/seed.json (read relative to the working
 *                                     directory, which is the project root)
 *   /static/docs/net_protocol.html    the terms page
 *   POST /                            Qiniu form upload (token, key, file)
 *   POST /mkblk, /bput, /mkfile       Qiniu resumable upload, which the SDK uses above 512 KB
 *   GET /{key}[-ones.*]               a stored file (seed image or upload), as cdn.example serves it
 *
 * Seeded account with a complete profile: demo01 / 123456 (also painter02, painter03, organizer,
 * all with password 123456).
 *
 * Usage, from the project root: bash stubs/certs.sh DIR &&
 *   java -cp ... stubserver.StubServer DIR/stub-keystore.p12   (key store password "changeit")
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class StubServer {

	static final String TERMS = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>用户协议</title></head>"
			+ "<body><h3>用户协议</h3>"
			+ "<p>1. 用户上传的作品须为本人原创，不得侵犯他人权益。</p>"
			+ "<p>2. 请文明评论，不得发布违法或不良信息。</p>"
			+ "<p>3. 平台可在比赛和推荐中展示用户公开的作品。</p>"
			+ "<p>4. 用户应妥善保管账号和密码。</p></body></html>\n";

	final Api api;
	/** Blocks of a resumable upload by ctx. */
	final Map<String, ByteArrayOutputStream> blocks = new ConcurrentHashMap<>();

	StubServer(Api api) {
		this.api = api;
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/stubserver/seed.json")),
				StandardCharsets.UTF_8));
		StubServer s = new StubServer(new Api(seed));

		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(args[0])) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		ExecutorService pool = Executors.newFixedThreadPool(16);
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", s::serve);
			server.setExecutor(pool);
			server.start();
		}
		System.out.println("stub server ready");
	}

	void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			if (path.startsWith("/apis/")) {
				Api.Req r = new Api.Req();
				r.method = method;
				r.path = path;
				r.token = ex.getRequestHeaders().getFirst("token");
				r.query = params(ex.getRequestURI().getRawQuery());
				r.form = "POST".equals(method) ? params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
						: new HashMap<>();
				JSONObject reply;
				try {
					reply = api.handle(r);
				} catch (Exception e) {
					e.printStackTrace();
					reply = Api.fail(500, String.valueOf(e));
				}
				send(ex, 200, "application/json; charset=utf-8", json(reply));
			} else if (path.equals("/static/docs/net_protocol.html")) {
				send(ex, 200, "text/html; charset=utf-8", TERMS.getBytes(StandardCharsets.UTF_8));
			} else if ("POST".equals(method) && path.equals("/")) {
				formUpload(ex);
			} else if ("POST".equals(method) && path.matches("/(mkblk|bput|mkfile)/.*")) {
				resumableUpload(ex, path);
			} else if ("GET".equals(method) || "HEAD".equals(method)) {
				String key = path.substring(1).replaceFirst("-ones\\.[^/]*$", "");
				byte[] b = api.files.get(key);
				if (b == null) {
					send(ex, 404, "text/plain; charset=utf-8", ("no file " + key).getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, type(b), b);
				}
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	static byte[] json(Object o) {
		return JSON.toJSONString(o, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect)
				.getBytes(StandardCharsets.UTF_8);
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
		if (!head) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	static String type(byte[] b) {
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P') {
			return "image/png";
		} else if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		} else if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
			return "image/gif";
		}
		return "application/octet-stream";
	}

	/** Query or form parameters (UTF-8, %-encoded). */
	static Map<String, String> params(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s == null || s.isEmpty()) {
			return m;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	// ---- Qiniu upload ----

	/** The user and key of an upload token from /apis/qiniu/.../token, or null if unknown. */
	String[] upToken(String token) {
		return token == null ? null : api.upTokens.get(token);
	}

	/** POST / multipart/form-data with token, key, file (and maybe crc32, x:...): stores the file under key. */
	void formUpload(HttpExchange ex) throws IOException {
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, byte[]> parts = ct == null || !ct.contains("boundary=") ? new HashMap<>()
				: multipart(ex.getRequestBody().readAllBytes(), ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
		// Fields other than token, key and file, such as crc32, are ignored in this stub; Qiniu
		// checks a given crc32 against the file and rejects the upload when they differ.
		String[] t = upToken(parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null);
		byte[] file = parts.get("file");
		if (t == null) {
			qiniuReply(ex, 401, Api.o("error", "bad token"));
		} else if (file == null) {
			qiniuReply(ex, 400, Api.o("error", "file not specified"));
		} else {
			String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : t[1];
			api.files.put(key, file);
			qiniuReply(ex, 200, Api.o("key", key, "hash", etag(file)));
		}
	}

	/** mkblk/{size}, bput/{ctx}/{offset}, mkfile/{size}/key/{base64 key}[/...]: header Authorization: UpToken {token}. */
	void resumableUpload(HttpExchange ex, String path) throws IOException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String[] t = upToken(auth != null && auth.startsWith("UpToken ") ? auth.substring(8) : null);
		byte[] body = ex.getRequestBody().readAllBytes();
		String[] seg = path.substring(1).split("/");
		if (t == null) {
			qiniuReply(ex, 401, Api.o("error", "bad token"));
			return;
		}
		if (seg[0].equals("mkfile")) {
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
				ByteArrayOutputStream b = blocks.remove(ctx);
				if (b == null) {
					qiniuReply(ex, 400, Api.o("error", "bad ctx"));
					return;
				}
				b.writeTo(all);
			}
			String key = t[1];
			for (int i = 2; i + 1 < seg.length; i += 2) {
				if (seg[i].equals("key")) {
					key = new String(Base64.getUrlDecoder().decode(seg[i + 1]), StandardCharsets.UTF_8);
				}
			}
			api.files.put(key, all.toByteArray());
			qiniuReply(ex, 200, Api.o("key", key, "hash", etag(all.toByteArray())));
			return;
		}
		String ctx = seg[0].equals("mkblk") ? "ctx-" + api.newToken() : seg[1];
		ByteArrayOutputStream b = seg[0].equals("mkblk") ? new ByteArrayOutputStream() : blocks.get(ctx);
		if (b == null) {
			qiniuReply(ex, 400, Api.o("error", "bad ctx"));
			return;
		}
		// The offset in a bput path is never checked and the body is always appended, unlike
		// Qiniu, which rejects a bput whose offset is not the block's current size.
		b.write(body);
		blocks.put(ctx, b);
		CRC32 crc = new CRC32();
		crc.update(body);
		// checksum repeats the ctx in this stub, where Qiniu returns a checksum of the block's
		// data.
		qiniuReply(ex, 200, Api.o("ctx", ctx, "checksum", ctx, "crc32", crc.getValue(), "offset", b.size(),
				"host", "http://upload.qiniu.com"));
	}

	/** Qiniu's reply: the SDK counts it OK only with status 200 and an "X-Reqid" header, name in that exact case. */
	void qiniuReply(HttpExchange ex, int status, JSONObject body) throws IOException {
		rawHeader(ex, "X-Reqid", "stub" + api.newToken().substring(0, 12));
		send(ex, status, "application/json; charset=utf-8", json(body));
	}

	/**
	 * Adds a response header with its name's case kept. Headers.add would turn "X-Reqid" into
	 * "X-reqid", which the Qiniu SDK (it compares names with equals) does not find; so the entry
	 * goes straight into the Headers' own map, reached through sun.misc.Unsafe.
	 */
	@SuppressWarnings("unchecked")
	static void rawHeader(HttpExchange ex, String name, String value) {
		try {
			Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
			Field f = unsafeClass.getDeclaredField("theUnsafe");
			f.setAccessible(true);
			Object unsafe = f.get(null);
			Field map = com.sun.net.httpserver.Headers.class.getDeclaredField("map");
			long offset = (Long) unsafeClass.getMethod("objectFieldOffset", Field.class).invoke(unsafe, map);
			Method get = unsafeClass.getMethod("getObject", Object.class, long.class);
			Map<String, List<String>> m = (Map<String, List<String>>) get.invoke(unsafe, ex.getResponseHeaders(), offset);
			m.put(name, new ArrayList<>(List.of(value)));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Qiniu's etag: url-safe base64 of 0x16 + sha1(data), or of 0x96 + sha1(sha1 of each 4 MB block). */
	static String etag(byte[] data) {
		try {
			int block = 4 << 20;
			byte[] out;
			if (data.length <= block) {
				out = concat((byte) 0x16, MessageDigest.getInstance("SHA-1").digest(data));
			} else {
				MessageDigest all = MessageDigest.getInstance("SHA-1");
				for (int i = 0; i < data.length; i += block) {
					MessageDigest one = MessageDigest.getInstance("SHA-1");
					one.update(data, i, Math.min(block, data.length - i));
					all.update(one.digest());
				}
				out = concat((byte) 0x96, all.digest());
			}
			return Base64.getUrlEncoder().encodeToString(out);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] concat(byte first, byte[] rest) {
		byte[] b = new byte[rest.length + 1];
		b[0] = first;
		System.arraycopy(rest, 0, b, 1, rest.length);
		return b;
	}

	/** The parts of a multipart/form-data body by name. */
	static Map<String, byte[]> multipart(byte[] body, String boundary) {
		Map<String, byte[]> parts = new HashMap<>();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
			if (headersEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (m.find()) {
				byte[] v = new byte[next - headersEnd - 4];
				System.arraycopy(body, headersEnd + 4, v, 0, v.length);
				parts.put(m.group(1), v);
			}
			pos = next + 2;
		}
		return parts;
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
