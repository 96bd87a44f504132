/*
 * The stub server's state and its /apis/* endpoints, written from the app's calls and the JSON
 * fields its screens read. Everything lives in memory, seeded from
 * seed.json; every reply is computed from that state.
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class Api {

	static final int PAGE_SIZE = 10;
	static final String CDN = "http://cdn.example/";
	static final long HOUR = 3600_000L;

	// ---- state ----

	static final class User {
		String uid, name, password, oauth, nick, gender, intro, email, avatar;
		String realName, profession, phone, address;
		Integer area, school;
	}

	static final class Pic {
		String uid, creator, title, intro;
		long date;
		boolean official;
		List<String> keys = new ArrayList<>();
		List<String> tags = new ArrayList<>();
		Set<String> likes = new LinkedHashSet<>(), dislikes = new LinkedHashSet<>();
		Map<String, Long> collects = new LinkedHashMap<>(); // user uid -> time collected
	}

	static final class Reply {
		int id;
		String pic, creator, info; // info: the text, or the image's key for a picture reply
		boolean image;
		long date;
		Set<String> likes = new LinkedHashSet<>(), dislikes = new LinkedHashSet<>();
	}

	static final class Comp {
		String uid, name, creator, key;
		boolean open;
		long date;
		Set<String> players = new LinkedHashSet<>();
		Map<String, Long> entries = new LinkedHashMap<>(); // picture uid -> time entered
	}

	static final class Tag {
		String id, name, intro, key;
	}

	static final class Area {
		int id, level, parent;
		String name;
	}

	static final class School {
		int id, area;
		String name;
	}

	/** A feed item; target is a picture uid, a reply id or a user uid depending on type. */
	static final class Action {
		String type, actor, target;
		long date;
	}

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, String> tokens = new HashMap<>(); // token -> user uid
	final Map<String, Pic> pics = new LinkedHashMap<>();
	final Map<Integer, Reply> replies = new LinkedHashMap<>();
	final Map<String, Tag> tags = new LinkedHashMap<>();
	final Map<String, Comp> comps = new LinkedHashMap<>();
	final Map<Integer, Area> areas = new LinkedHashMap<>();
	final Map<Integer, School> schools = new LinkedHashMap<>();
	final List<String> banners = new ArrayList<>(); // image keys
	final List<Action> actions = new ArrayList<>();
	final Map<String, Map<String, Long>> following = new HashMap<>(); // follower -> (followed -> time)
	/** Stored files by key, served from cdn.example; also written by the Qiniu upload. */
	final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/** Qiniu upload tokens issued by /apis/qiniu/..: token -> {user uid, save key}. */
	final Map<String, String[]> upTokens = new ConcurrentHashMap<>();

	final SecureRandom random = new SecureRandom();
	final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	int nextUser = 1000001, nextPic = 2000001, nextReply = 1;

	// ---- seed ----

	Api(JSONObject seed) throws IOException {
		long now = System.currentTimeMillis();
		for (JSONObject o : objs(seed, "areas")) {
			Area a = new Area();
			a.id = o.getIntValue("id");
			a.name = o.getString("name");
			a.level = o.getIntValue("level");
			a.parent = o.getIntValue("parent");
			areas.put(a.id, a);
		}
		for (JSONObject o : objs(seed, "schools")) {
			School s = new School();
			s.id = o.getIntValue("id");
			s.name = o.getString("name");
			s.area = o.getIntValue("area");
			schools.put(s.id, s);
		}
		for (JSONObject o : objs(seed, "users")) {
			User u = new User();
			u.uid = o.getString("uid");
			u.name = o.getString("user_name");
			u.password = o.getString("password");
			u.nick = o.getString("nick_name");
			u.gender = o.getString("gender");
			u.intro = o.getString("introduction");
			u.email = o.getString("email");
			u.realName = o.getString("real_name");
			u.profession = o.getString("profession");
			u.phone = o.getString("phone");
			u.address = o.getString("address");
			u.area = o.getInteger("area");
			u.school = o.getInteger("school");
			u.avatar = CDN + image("seed/avatar-" + u.uid, o.getString("color"), 128, 128) + "-ones.avatar";
			users.put(u.uid, u);
			nextUser = Math.max(nextUser, Integer.parseInt(u.uid) + 1);
		}
		for (JSONObject o : objs(seed, "tags")) {
			Tag t = new Tag();
			t.id = o.getString("id");
			t.name = o.getString("name");
			t.intro = o.getString("introduction");
			t.key = image("seed/tag-" + t.id, o.getString("color"), 300, 300);
			tags.put(t.id, t);
		}
		for (JSONObject o : objs(seed, "pictures")) {
			Pic p = new Pic();
			p.uid = o.getString("uid");
			p.creator = o.getString("creator");
			p.title = o.getString("title");
			p.intro = o.getString("introduction");
			p.date = now - o.getLongValue("h") * HOUR;
			p.official = o.getBooleanValue("official");
			p.tags.addAll(o.getJSONArray("tags").toJavaList(String.class));
			List<String> colors = o.getJSONArray("colors").toJavaList(String.class);
			for (int i = 0; i < colors.size(); i++) {
				p.keys.add(image("seed/work-" + p.uid + "-" + (i + 1), colors.get(i), 600, 400));
			}
			pics.put(p.uid, p);
			act("upload_pictures", p.creator, p.uid, p.date);
			nextPic = Math.max(nextPic, Integer.parseInt(p.uid) + 1);
		}
		for (JSONObject o : objs(seed, "replies")) {
			Reply r = new Reply();
			r.id = nextReply++;
			r.pic = o.getString("picture");
			r.creator = o.getString("creator");
			r.date = now - o.getLongValue("h") * HOUR;
			r.image = o.containsKey("image");
			r.info = r.image ? image("seed/reply-" + r.id, o.getString("image"), 300, 300) : o.getString("info");
			replies.put(r.id, r);
			act(r.image ? "picture_reply" : "words_reply", r.creator, String.valueOf(r.id), r.date);
		}
		for (JSONObject o : objs(seed, "reply_votes")) {
			Reply r = replies.get(o.getInteger("reply"));
			("like".equals(o.getString("vote")) ? r.likes : r.dislikes).add(o.getString("user"));
		}
		for (JSONObject o : objs(seed, "likes")) {
			pics.get(o.getString("picture")).likes.add(o.getString("user"));
			act("like_pictures", o.getString("user"), o.getString("picture"), now - o.getLongValue("h") * HOUR);
		}
		for (JSONObject o : objs(seed, "dislikes")) {
			pics.get(o.getString("picture")).dislikes.add(o.getString("user"));
		}
		for (JSONObject o : objs(seed, "collects")) {
			pics.get(o.getString("picture")).collects.put(o.getString("user"), now - o.getLongValue("h") * HOUR);
		}
		for (JSONObject o : objs(seed, "follows")) {
			long t = now - o.getLongValue("h") * HOUR;
			following.computeIfAbsent(o.getString("user"), k -> new LinkedHashMap<>()).put(o.getString("follows"), t);
			act("follow_user", o.getString("user"), o.getString("follows"), t);
		}
		JSONArray bs = seed.getJSONArray("banners");
		for (int i = 0; i < bs.size(); i++) {
			banners.add(image("seed/banner-" + (i + 1), bs.getString(i), 720, 300));
		}
		for (JSONObject o : objs(seed, "competitions")) {
			Comp c = new Comp();
			c.uid = o.getString("uid");
			c.name = o.getString("name");
			c.creator = o.getString("creator");
			c.open = o.getBooleanValue("open");
			c.date = now - o.getLongValue("h") * HOUR;
			c.key = image("seed/competition-" + c.uid, o.getString("color"), 600, 300);
			c.players.addAll(o.getJSONArray("players").toJavaList(String.class));
			for (String e : o.getJSONArray("entries").toJavaList(String.class)) {
				c.entries.put(e, c.date);
			}
			comps.put(c.uid, c);
		}
	}

	static List<JSONObject> objs(JSONObject seed, String name) {
		return seed.getJSONArray(name).toJavaList(JSONObject.class);
	}

	/** Stores a solid-colour PNG under key and returns the key. */
	String image(String key, String color, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(Color.decode(color));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		files.put(key, out.toByteArray());
		return key;
	}

	void act(String type, String actor, String target, long date) {
		Action a = new Action();
		a.type = type;
		a.actor = actor;
		a.target = target;
		a.date = date;
		actions.add(a);
	}

	void unact(String type, String actor, String target) {
		actions.removeIf(a -> a.type.equals(type) && a.actor.equals(actor) && a.target.equals(target));
	}

	// ---- routing ----

	static final class Req {
		String method, path, token;
		Map<String, String> query, form;
		String[] vars;
		User me;

		String q(String k) {
			return query.get(k);
		}

		String f(String k) {
			return form.get(k);
		}

		int page() {
			try {
				return Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
			} catch (NumberFormatException e) {
				return 1;
			}
		}
	}

	interface Handler {
		JSONObject run(Req r) throws Exception;
	}

	static final class Route {
		String method;
		Pattern path;
		boolean login;
		Handler handler;
	}

	final List<Route> routes = new ArrayList<>();

	/** Adds a route; "{x}" in the template matches one path segment. Literal routes go first. */
	void on(String method, String template, boolean login, Handler h) {
		Route r = new Route();
		r.method = method;
		r.path = Pattern.compile(template.replaceAll("\\{\\w+\\}", "([^/]+)"));
		r.login = login;
		r.handler = h;
		routes.add(r);
	}

	synchronized JSONObject handle(Req r) throws Exception {
		String uid = r.token == null ? null : tokens.get(r.token);
		r.me = uid == null ? null : users.get(uid);
		for (Route rt : routes) {
			Matcher m = rt.path.matcher(r.path);
			if (rt.method.equals(r.method) && m.matches()) {
				r.vars = new String[m.groupCount()];
				for (int i = 0; i < r.vars.length; i++) {
					r.vars[i] = m.group(i + 1);
				}
				if (rt.login && r.me == null) {
					return fail(401, "请先登录");
				}
				return rt.handler.run(r);
			}
		}
		return fail(404, "no such api: " + r.method + " " + r.path);
	}

	// ---- reply helpers ----

	static JSONObject o(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	static JSONObject ok(Object... data) {
		return data.length == 0 ? o("code", 1) : o("code", 1, "data", o(data));
	}

	static JSONObject fail(int code, String message) {
		return o("code", code, "message", message);
	}

	static <T> List<T> page(List<T> all, int page) {
		int from = (page - 1) * PAGE_SIZE;
		return from >= all.size() ? Collections.emptyList() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
	}

	static JSONArray arr(List<?> items) {
		return new JSONArray(new ArrayList<>(items));
	}

	String date(long t) {
		return dateFormat.format(new java.util.Date(t));
	}

	static String url(String key) {
		return CDN + key + "-ones.tiny";
	}

	/** A flag as the screens read it: null for a caller without a valid token. */
	static Boolean flag(User me, boolean value) {
		return me == null ? null : value;
	}

	boolean follows(String a, String b) {
		return following.getOrDefault(a, Collections.emptyMap()).containsKey(b);
	}

	List<String> followers(String uid) {
		List<Object[]> l = new ArrayList<>();
		following.forEach((a, m) -> {
			if (m.containsKey(uid)) {
				l.add(new Object[] { a, m.get(uid) });
			}
		});
		l.sort((x, y) -> Long.compare((Long) y[1], (Long) x[1]));
		return l.stream().map(x -> (String) x[0]).collect(Collectors.toList());
	}

	/** Works that have at least one image (a new work shows once its first image is added), newest first. */
	List<Pic> works(Predicate<Pic> filter) {
		return pics.values().stream().filter(p -> !p.keys.isEmpty() && filter.test(p))
				.sorted(Comparator.comparingLong((Pic p) -> p.date).reversed()).collect(Collectors.toList());
	}

	static List<Pic> byLikes(List<Pic> l) {
		l.sort(Comparator.comparingInt((Pic p) -> p.likes.size()).reversed()); // stable: newest first among equals
		return l;
	}

	int replyCount(Pic p) {
		return (int) replies.values().stream().filter(r -> r.pic.equals(p.uid)).count();
	}

	int likesOf(User u) {
		return works(p -> p.creator.equals(u.uid)).stream().mapToInt(p -> p.likes.size()).sum();
	}

	JSONObject user(User u, User me) {
		return o("uid", u.uid, "nick_name", u.nick, "avatar", u.avatar, "introduction", u.intro, "gender", u.gender,
				"pictures_count", works(p -> p.creator.equals(u.uid)).size(), "follower_count", followers(u.uid).size(),
				"following_count", following.getOrDefault(u.uid, Collections.emptyMap()).size(), "like_count", likesOf(u),
				"is_follow", flag(me, me != null && follows(me.uid, u.uid)));
	}

	JSONObject creator(String uid) {
		User u = users.get(uid);
		return o("uid", u.uid, "nick_name", u.nick, "avatar", u.avatar);
	}

	JSONObject pic(Pic p, User me) {
		return o("uid", p.uid, "title", p.title, "introduction", p.intro,
				"pic_url", p.keys.isEmpty() ? "" : url(p.keys.get(0)), "date_create", date(p.date),
				"like_count", p.likes.size(), "dislike_count", p.dislikes.size(), "collect_count", p.collects.size(),
				"reply_count", replyCount(p), "is_like", flag(me, me != null && p.likes.contains(me.uid)),
				"is_dislike", flag(me, me != null && p.dislikes.contains(me.uid)),
				"is_collect", flag(me, me != null && p.collects.containsKey(me.uid)), "creator", creator(p.creator));
	}

	/** The work with its images from index from on, as {pic_url} objects. */
	JSONObject picWithImages(Pic p, User me, int from) {
		JSONArray a = new JSONArray();
		for (int i = from; i < p.keys.size(); i++) {
			a.add(o("pic_url", url(p.keys.get(i))));
		}
		JSONObject o = pic(p, me);
		o.put("pictures", a);
		return o;
	}

	JSONArray pics(List<Pic> l, User me) {
		return arr(l.stream().map(p -> pic(p, me)).collect(Collectors.toList()));
	}

	JSONArray users(List<String> uids, User me) {
		return arr(uids.stream().map(u -> user(users.get(u), me)).collect(Collectors.toList()));
	}

	JSONObject reply(Reply r) {
		return o("id", r.id, "info", r.image ? url(r.info) : r.info, "date_create", date(r.date),
				"like_count", r.likes.size(), "dislike_count", r.dislikes.size(), "creator", creator(r.creator));
	}

	List<Reply> replies(String pic, boolean image) {
		return replies.values().stream().filter(r -> r.pic.equals(pic) && r.image == image)
				.sorted(Comparator.comparingLong(r -> r.date)).collect(Collectors.toList());
	}

	JSONObject comp(Comp c, User me) {
		return o("uid", c.uid, "name", c.name, "pic_url", url(c.key), "available", c.open,
				"date_create", date(c.date), "is_join", flag(me, me != null && c.players.contains(me.uid)),
				"like_count", c.entries.keySet().stream().mapToInt(p -> pics.get(p).likes.size()).sum(),
				"pictures_count", c.entries.size(), "player_count", c.players.size(), "creator", creator(c.creator));
	}

	List<Comp> comps(Predicate<Comp> filter) {
		return comps.values().stream().filter(filter).sorted(Comparator.comparingLong((Comp c) -> c.date).reversed())
				.collect(Collectors.toList());
	}

	List<Tag> hotTags() {
		List<Tag> l = new ArrayList<>(tags.values());
		l.sort(Comparator.comparingInt((Tag t) -> works(p -> p.tags.contains(t.id)).size()).reversed());
		return l;
	}

	JSONObject tag(Tag t) {
		List<Pic> l = works(p -> p.tags.contains(t.id));
		return o("id", t.id, "name", t.name, "pic_url", url(t.key), "introduction", t.intro,
				"reply_count", l.stream().mapToInt(this::replyCount).sum(), "pictures_count", l.size());
	}

	/** Users ranked by fans, then by likes received; with days, only those who posted a work within that many days. */
	List<String> hotUsers(String days) {
		long since = days == null ? 0 : System.currentTimeMillis() - Long.parseLong(days) * 24 * HOUR;
		List<User> l = users.values().stream()
				.filter(u -> days == null || !works(p -> p.creator.equals(u.uid) && p.date >= since).isEmpty())
				.collect(Collectors.toList());
		l.sort(Comparator.comparingInt((User u) -> followers(u.uid).size()).thenComparingInt(this::likesOf).reversed());
		return l.stream().map(u -> u.uid).collect(Collectors.toList());
	}

	JSONObject profile(User u) {
		JSONObject info = o("phone", u.phone, "email", u.email, "address", u.address, "real_name", u.realName,
				"profession", u.profession, "school", null, "province", null, "city", null, "area", null);
		School s = u.school == null ? null : schools.get(u.school);
		if (s != null) {
			info.put("school", o("id", s.id, "name", s.name));
		}
		for (Area a = u.area == null ? null : areas.get(u.area); a != null; a = areas.get(a.parent)) {
			info.put(a.level == 1 ? "province" : a.level == 2 ? "city" : "area", o("id", a.id, "name", a.name));
		}
		JSONObject o = user(u, u);
		o.put("info", info);
		return o;
	}

	/** A profile is complete for competitions once the identity page (ShenXingActivity) is filled. */
	static boolean complete(User u) {
		for (String s : new String[] { u.realName, u.profession, u.phone, u.address }) {
			if (s == null || s.isEmpty()) {
				return false;
			}
		}
		return u.area != null;
	}

	/** A feed item in the shape AttentionEntity reads for its type, or null if its target is gone. */
	JSONObject action(Action a, User me) {
		JSONObject o = o("type", a.type, "date_create", date(a.date), "user", user(users.get(a.actor), me));
		switch (a.type) {
		case "upload_pictures": {
			Pic p = pics.get(a.target);
			if (p == null || p.keys.isEmpty()) {
				return null;
			}
			o.put("pictures", picWithImages(p, me, 1)); // the cover is pic_url, the rest follow
			return o;
		}
		case "like_pictures": {
			Pic p = pics.get(a.target);
			if (p == null || p.keys.isEmpty()) {
				return null;
			}
			o.put("pictures", pic(p, me));
			return o;
		}
		case "words_reply":
		case "picture_reply": {
			Reply r = replies.get(Integer.valueOf(a.target));
			JSONObject ro = reply(r);
			ro.put("pictures", pic(pics.get(r.pic), me));
			o.put("reply", ro);
			return o;
		}
		default: // follow_user
			o.put("follow_user", user(users.get(a.target), me));
			return o;
		}
	}

	JSONArray actions(Predicate<Action> filter, int page, User me) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = actions.size() - 1; i >= 0; i--) {
			Action a = actions.get(i);
			JSONObject o = filter.test(a) ? action(a, me) : null;
			if (o != null) {
				l.add(o);
			}
		}
		l.sort(Comparator.comparing((JSONObject o) -> o.getString("date_create")).reversed());
		return arr(page(l, page));
	}

	String newToken() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}

	JSONObject login(User u) {
		String t = newToken();
		tokens.put(t, u.uid);
		return ok("token", t, "user", o("uid", u.uid, "nick_name", u.nick, "avatar", u.avatar));
	}

	User newUser(String name, String password, String nick) throws IOException {
		User u = new User();
		u.uid = String.valueOf(nextUser++);
		u.name = name;
		u.password = password;
		u.nick = nick;
		u.gender = "1";
		u.avatar = CDN + image("seed/avatar-" + u.uid, "#A0A0A0", 128, 128) + "-ones.avatar";
		users.put(u.uid, u);
		return u;
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	/** Toggles membership of me in a set by action on/off; 402 if it is already so. */
	static JSONObject toggle(Set<String> set, String me, String action, String on, String off) {
		if (on.equals(action)) {
			return set.add(me) ? ok() : fail(402, "already " + on);
		} else if (off.equals(action)) {
			return set.remove(me) ? ok() : fail(402, "not " + on);
		}
		return fail(400, "bad action");
	}

	// ---- endpoints ----

	{
		on("POST", "/apis/login", false, r -> {
			for (User u : users.values()) {
				if (u.name != null && u.name.equals(r.f("user_name")) && u.password.equals(r.f("password"))) {
					return login(u);
				}
			}
			return fail(3003, "账号或密码错误");
		});
		// a QQ or Weibo account gets its own user the first time
		on("POST", "/apis/oauth/user", false, r -> {
			if (empty(r.f("open_id")) || empty(r.f("access_token")) || empty(r.f("type"))) {
				return fail(400, "missing open_id, access_token or type");
			}
			String key = r.f("type") + ":" + r.f("open_id");
			for (User u : users.values()) {
				if (key.equals(u.oauth)) {
					return login(u);
				}
			}
			User u = newUser(null, null, ("qq".equals(r.f("type")) ? "QQ用户" : "微博用户") + (nextUser % 10000));
			u.oauth = key;
			return login(u);
		});
		on("POST", "/apis/register", false, r -> {
			String name = r.f("user_name"), pw = r.f("password");
			if (empty(name) || empty(pw)) {
				return fail(400, "missing user_name or password");
			}
			for (User u : users.values()) {
				if (name.equals(u.name)) {
					return fail(3001, "账号已存在");
				}
			}
			User u = newUser(name, pw, name);
			return ok("user", o("uid", u.uid));
		});
		on("GET", "/apis/ali/credential", true, r -> ok("credential", Integer.toHexString(r.me.uid.hashCode())));
		on("GET", "/apis/logout", true, r -> {
			tokens.remove(r.token);
			return ok();
		});
		// by name (q) or by an area's name or id (area), paged
		on("GET", "/apis/search/school", false, r -> {
			String q = r.q("q"), area = r.q("area");
			List<JSONObject> l = new ArrayList<>();
			for (School s : schools.values()) {
				boolean match = empty(q) || s.name.contains(q);
				if (!empty(area)) {
					boolean in = false;
					for (Area a = areas.get(s.area); a != null; a = areas.get(a.parent)) {
						in |= area.equals(String.valueOf(a.id)) || a.name.contains(area) || area.contains(a.name);
					}
					match &= in;
				}
				if (match) {
					l.add(o("id", s.id, "name", s.name));
				}
			}
			return ok("schools", arr(page(l, r.page())));
		});
		on("GET", "/apis/search/area", false, r -> {
			String q = r.q("q"), level = r.q("level");
			List<JSONObject> l = new ArrayList<>();
			for (Area a : areas.values()) {
				if ((empty(level) || level.equals(String.valueOf(a.level))) && (empty(q) || a.name.contains(q))) {
					l.add(o("id", a.id, "name", a.name, "level", a.level, "parent_id", a.parent));
				}
			}
			return ok("areas", arr(page(l, r.page())));
		});
		// title, introduction or tag name
		on("GET", "/apis/search/pictures", false, r -> {
			String q = r.q("q") == null ? "" : r.q("q");
			List<Pic> l = works(p -> p.title.contains(q) || (p.intro != null && p.intro.contains(q))
					|| p.tags.stream().anyMatch(t -> tags.get(t).name.contains(q)));
			return ok("pictures", pics(page(l, r.page()), r.me));
		});
		on("GET", "/apis/index/recmd", false, r -> {
			JSONArray b = arr(banners.stream().limit(6).map(k -> o("pic_url", url(k))).collect(Collectors.toList()));
			List<Pic> hot = byLikes(works(p -> true));
			List<Pic> official = works(p -> p.official);
			return ok("banners", b, "pictures", pics(hot.subList(0, Math.min(6, hot.size())), r.me),
					"official_recmd_pictures", pics(official.subList(0, Math.min(6, official.size())), r.me),
					"hot_users", users(hotUsers(null).stream().limit(4).collect(Collectors.toList()), r.me));
		});
		on("GET", "/apis/explore", false, r -> {
			List<Tag> l = hotTags();
			return ok("tags_detail", arr(l.stream().limit(PAGE_SIZE).map(this::tag).collect(Collectors.toList())),
					"tags_tiny", arr(l.stream().limit(5).map(t -> o("id", t.id, "name", t.name)).collect(Collectors.toList())));
		});
		on("GET", "/apis/explore/competitions", false, r -> ok(
				"available_competitions", arr(comps(c -> c.open).stream().map(c -> comp(c, r.me)).collect(Collectors.toList())),
				"unavailable_competitions", arr(page(comps(c -> !c.open), 1).stream().map(c -> comp(c, r.me))
						.collect(Collectors.toList()))));
		on("GET", "/apis/tags/hot", false,
				r -> ok("tags", arr(page(hotTags(), r.page()).stream().map(this::tag).collect(Collectors.toList()))));
		on("GET", "/apis/tag/{id}/pictures", false,
				r -> ok("pictures", pics(page(works(p -> p.tags.contains(r.vars[0])), r.page()), r.me)));
		// most liked; with days, only works posted within that many days
		on("GET", "/apis/pictures/hot", false, r -> {
			long since = r.q("days") == null ? 0 : System.currentTimeMillis() - Long.parseLong(r.q("days")) * 24 * HOUR;
			return ok("pictures", pics(page(byLikes(works(p -> p.date >= since)), r.page()), r.me));
		});
		// newest collected first
		on("GET", "/apis/pictures/collect", true, r -> {
			List<Pic> l = works(p -> p.collects.containsKey(r.me.uid));
			l.sort(Comparator.comparingLong((Pic p) -> p.collects.get(r.me.uid)).reversed());
			return ok("pictures", pics(page(l, r.page()), r.me));
		});
		on("POST", "/apis/pictures/new", true, r -> {
			if (empty(r.f("title"))) {
				return fail(400, "missing title");
			}
			Pic p = new Pic();
			p.uid = String.valueOf(nextPic++);
			p.creator = r.me.uid;
			p.title = r.f("title");
			p.intro = r.f("title");
			p.date = System.currentTimeMillis();
			for (Tag t : tags.values()) {
				if (p.title.contains(t.name)) {
					p.tags.add(t.id);
				}
			}
			pics.put(p.uid, p);
			act("upload_pictures", p.creator, p.uid, p.date);
			return ok("pictures", o("uid", p.uid, "title", p.title));
		});
		on("GET", "/apis/pictures/{uid}", false, r -> {
			Pic p = pics.get(r.vars[0]);
			if (p == null) {
				return fail(404, "no such picture");
			}
			return ok("pictures", picWithImages(p, r.me, 0), "picture_replys",
					arr(page(replies(p.uid, true), 1).stream().map(this::reply).collect(Collectors.toList())));
		});
		// picture replies with type=picture, text replies without
		on("GET", "/apis/pictures/{uid}/replys", false, r -> {
			if (!pics.containsKey(r.vars[0])) {
				return fail(404, "no such picture");
			}
			List<Reply> l = replies(r.vars[0], "picture".equals(r.q("type")));
			return ok("replys", arr(page(l, r.page()).stream().map(this::reply).collect(Collectors.toList())));
		});
		on("POST", "/apis/pictures/{kind}/{uid}", true, r -> {
			Pic p = pics.get(r.vars[1]);
			String action = r.f("action");
			if (p == null) {
				return fail(404, "no such picture");
			}
			switch (r.vars[0]) {
			case "like": {
				JSONObject res = toggle(p.likes, r.me.uid, action, "like", "unlike");
				if (res.getIntValue("code") == 1) {
					if ("like".equals(action)) {
						act("like_pictures", r.me.uid, p.uid, System.currentTimeMillis());
					} else {
						unact("like_pictures", r.me.uid, p.uid);
					}
				}
				return res;
			}
			case "dislike":
				return toggle(p.dislikes, r.me.uid, action, "dislike", "undislike");
			case "collect": {
				Set<String> s = new LinkedHashSet<>(p.collects.keySet());
				JSONObject res = toggle(s, r.me.uid, action, "collect", "uncollect");
				if (res.getIntValue("code") == 1) {
					if (s.contains(r.me.uid)) {
						p.collects.put(r.me.uid, System.currentTimeMillis());
					} else {
						p.collects.remove(r.me.uid);
					}
				}
				return res;
			}
			}
			return fail(404, "no such api");
		});
		// pic_url is the Qiniu key of an uploaded file
		on("POST", "/apis/picture/new", true, r -> {
			Pic p = pics.get(r.f("parent_id"));
			String key = r.f("pic_url");
			if (p == null || !p.creator.equals(r.me.uid)) {
				return fail(404, "no such picture of yours");
			}
			if (empty(key) || !files.containsKey(key)) {
				return fail(400, "no uploaded file under that key");
			}
			p.keys.add(key);
			return ok("picture", o("pic_url", url(key)));
		});
		on("POST", "/apis/reply/new", true, r -> {
			Pic p = pics.get(r.f("pictures_id"));
			if (p == null || empty(r.f("info"))) {
				return fail(400, "missing info or pictures_id");
			}
			Reply re = new Reply();
			re.id = nextReply++;
			re.pic = p.uid;
			re.creator = r.me.uid;
			// type=picture: info is the uploaded drawing's URL, kept as its key
			re.image = "picture".equals(r.f("type"));
			re.info = re.image ? r.f("info").replace(CDN, "").replaceFirst("-ones\\.[^/]*$", "") : r.f("info");
			re.date = System.currentTimeMillis();
			replies.put(re.id, re);
			act(re.image ? "picture_reply" : "words_reply", re.creator, String.valueOf(re.id), re.date);
			return ok("reply", reply(re));
		});
		// one vote (like or dislike) per user and reply
		on("POST", "/apis/reply/{id}/like", true, r -> {
			Reply re = r.vars[0].matches("\\d+") ? replies.get(Integer.valueOf(r.vars[0])) : null;
			String action = r.f("action");
			if (re == null) {
				return fail(404, "no such reply");
			}
			if (re.likes.contains(r.me.uid) || re.dislikes.contains(r.me.uid)) {
				return fail(402, "您已经赞过了");
			}
			if ("like".equals(action)) {
				re.likes.add(r.me.uid);
			} else if ("dislike".equals(action)) {
				re.dislikes.add(r.me.uid);
			} else {
				return fail(400, "bad action");
			}
			return ok();
		});
		on("GET", "/apis/users/hot", false, r -> ok("users", users(page(hotUsers(r.q("days")), r.page()), r.me)));
		// newest followed first
		on("GET", "/apis/users/following", true, r -> {
			List<Map.Entry<String, Long>> l = new ArrayList<>(following.getOrDefault(r.me.uid, Collections.emptyMap()).entrySet());
			l.sort(Map.Entry.<String, Long>comparingByValue().reversed());
			return ok("users", users(page(l.stream().map(Map.Entry::getKey).collect(Collectors.toList()), r.page()), r.me));
		});
		on("GET", "/apis/users/follower", true, r -> ok("users", users(page(followers(r.me.uid), r.page()), r.me)));
		on("GET", "/apis/user/profile", true, r -> ok("user", profile(r.me)));
		// one field (or more) per call
		on("POST", "/apis/user/update", true, r -> {
			User u = r.me;
			int changed = 0;
			for (Map.Entry<String, String> e : r.form.entrySet()) {
				String v = e.getValue();
				switch (e.getKey()) {
				case "nick_name":
					if (empty(v)) {
						return fail(400, "empty nick_name");
					}
					u.nick = v;
					break;
				case "introduction": u.intro = v; break;
				case "email": u.email = v; break;
				case "real_name": u.realName = v; break;
				case "profession": u.profession = v; break;
				case "phone": u.phone = v; break;
				case "address": u.address = v; break;
				case "avatar":
					if (empty(v)) {
						return fail(400, "empty avatar");
					}
					u.avatar = v;
					break;
				case "gender":
					if (!"1".equals(v) && !"2".equals(v)) {
						return fail(400, "gender is 1 or 2");
					}
					u.gender = v;
					break;
				case "school_id":
					if (v == null || !v.matches("\\d+") || !schools.containsKey(Integer.valueOf(v))) {
						return fail(400, "no such school");
					}
					u.school = Integer.valueOf(v);
					break;
				case "area_id":
					if (v == null || !v.matches("\\d+") || !areas.containsKey(Integer.valueOf(v))) {
						return fail(400, "no such area");
					}
					u.area = Integer.valueOf(v);
					break;
				default:
					continue;
				}
				changed++;
			}
			return changed == 0 ? fail(400, "nothing to update") : ok("user", profile(u));
		});
		on("POST", "/apis/user/follow/{uid}", true, r -> {
			String uid = r.vars[0];
			if (!users.containsKey(uid) || uid.equals(r.me.uid)) {
				return fail(400, "no such user to follow");
			}
			Map<String, Long> m = following.computeIfAbsent(r.me.uid, k -> new LinkedHashMap<>());
			if ("follow".equals(r.f("action"))) {
				if (m.containsKey(uid)) {
					return fail(402, "already followed");
				}
				long t = System.currentTimeMillis();
				m.put(uid, t);
				act("follow_user", r.me.uid, uid, t);
			} else if ("unfollow".equals(r.f("action"))) {
				if (m.remove(uid) == null) {
					return fail(402, "not followed");
				}
				unact("follow_user", r.me.uid, uid);
			} else {
				return fail(400, "bad action");
			}
			return ok();
		});
		on("GET", "/apis/user/{uid}/profile/with/pictures", false, r -> {
			User u = users.get(r.vars[0]);
			if (u == null) {
				return fail(404, "no such user");
			}
			return ok("user", user(u, r.me), "pictures", pics(page(works(p -> p.creator.equals(u.uid)), 1), r.me));
		});
		on("GET", "/apis/user/{uid}/pictures", false,
				r -> ok("pictures", pics(page(works(p -> p.creator.equals(r.vars[0])), r.page()), r.me)));
		// the user's works that are (is_join=true) or are not entered in the competition
		on("GET", "/apis/user/{uid}/competition/{cid}/pictures", true, r -> {
			Comp c = comps.get(r.vars[1]);
			if (c == null) {
				return fail(404, "no such competition");
			}
			boolean in = !"false".equals(r.q("is_join"));
			return ok("pictures", pics(page(works(p -> p.creator.equals(r.vars[0]) && c.entries.containsKey(p.uid) == in),
					r.page()), r.me));
		});
		// what the users I follow did
		on("GET", "/apis/actions", true,
				r -> ok("actions", actions(a -> follows(r.me.uid, a.actor), r.page(), r.me)));
		on("GET", "/apis/actions/{uid}", false, r -> ok("actions", actions(a -> a.actor.equals(r.vars[0]), r.page(), r.me)));
		// available=true open ones, false finished ones, absent all
		on("GET", "/apis/competitions", false, r -> {
			String av = r.q("available");
			List<Comp> l = comps(c -> av == null || c.open == "true".equals(av));
			return ok("competitions", arr(page(l, r.page()).stream().map(c -> comp(c, r.me)).collect(Collectors.toList())));
		});
		// most liked first, or newest first with order_by=date_create
		on("GET", "/apis/competition/{cid}/pictures", false, r -> {
			Comp c = comps.get(r.vars[0]);
			if (c == null) {
				return fail(404, "no such competition");
			}
			List<Pic> l = works(p -> c.entries.containsKey(p.uid));
			return ok("pictures", pics(page("date_create".equals(r.q("order_by")) ? l : byLikes(l), r.page()), r.me));
		});
		// enter or withdraw one of my works while the competition is open
		on("POST", "/apis/competition/{cid}/pictures/{picUid}", true, r -> {
			Comp c = comps.get(r.vars[0]);
			Pic p = pics.get(r.vars[1]);
			if (c == null || p == null || !p.creator.equals(r.me.uid) || p.keys.isEmpty()) {
				return fail(404, "no such competition or work of yours");
			}
			if (!c.open) {
				return fail(403, "比赛已结束");
			}
			if ("join".equals(r.f("action"))) {
				return c.entries.putIfAbsent(p.uid, System.currentTimeMillis()) == null ? ok() : fail(402, "already entered");
			} else if ("unjoin".equals(r.f("action"))) {
				return c.entries.remove(p.uid) != null ? ok() : fail(402, "not entered");
			}
			return fail(400, "bad action");
		});
		// joining needs a complete identity profile; quitting withdraws my works
		on("POST", "/apis/competition/{cid}/user", true, r -> {
			Comp c = comps.get(r.vars[0]);
			if (c == null) {
				return fail(404, "no such competition");
			}
			if (!c.open) {
				return fail(403, "比赛已结束");
			}
			if ("join".equals(r.f("action"))) {
				if (!complete(r.me)) {
					return fail(402, "请前往个人页面完善信息");
				}
				return c.players.add(r.me.uid) ? ok() : fail(409, "already joined");
			} else if ("unjoin".equals(r.f("action"))) {
				if (!c.players.remove(r.me.uid)) {
					return fail(409, "not joined");
				}
				c.entries.keySet().removeIf(p -> pics.get(p).creator.equals(r.me.uid));
				return ok();
			}
			return fail(400, "bad action");
		});
		// a token for one upload under a fresh key
		on("GET", "/apis/qiniu/images/token", true, r -> upToken(r.me, "pictures/"));
		on("GET", "/apis/qiniu/files/token", true, r -> upToken(r.me, "avatars/"));
	}

	JSONObject upToken(User me, String prefix) {
		String token = "stub-" + newToken();
		String key = prefix + newToken().substring(0, 16);
		upTokens.put(token, new String[] { me.uid, key });
		return ok("uptoken", token, "save_key", key);
	}
}
