/*
 * Stand-in for the data and the logic of N次元's own backend (…/cartoon-mobile/services), which can't be had: the
 * catalogue is read from the JSON files in stubs/server/data, and everything posted (users, favourites, tucao,
 * comments and replies, clicks, head portraits) is kept in memory for the server's lifetime.
 */
package com.qualatec.nciyuan.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Catalog {

	/** Comics per page of a search or tag listing. */
	static final int PAGE_SIZE = 3;

	/** A call that fails: its res_code and the message the app shows. */
	static final class Failure extends Exception {
		private static final long serialVersionUID = 1L;
		final String code;

		Failure(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** One request: the envelope's type, user_id and token, its param, and the Host the client called (for absolute URLs). */
	static final class Call {
		String id = "";
		String type = "";
		String userId = "";
		String token = "";
		JSONObject param = new JSONObject();
		String host = "";
	}

	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, JSONObject> authors = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> tags = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> comics = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> chapters = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> images = new HashMap<String, JSONObject>();
	private final Map<String, Long> chapterSizes = new HashMap<String, Long>();
	private final Map<String, Integer> hot = new HashMap<String, Integer>();
	private final Map<String, List<JSONObject>> tucao = new HashMap<String, List<JSONObject>>();
	private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private final Map<String, Map<String, JSONObject>> favorites = new HashMap<String, Map<String, JSONObject>>();
	private final Map<Integer, JSONObject> comments = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> games = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> groups = new LinkedHashMap<Integer, JSONObject>();
	private final Map<String, JSONObject> apps = new LinkedHashMap<String, JSONObject>();
	private final Map<Integer, JSONObject> subjects = new LinkedHashMap<Integer, JSONObject>();
	private final JSONArray gameTiles;
	private final JSONObject recommend;
	private final JSONObject welcome;
	private final String tagUpdateTime;
	private final Random random = new Random();
	private int nextUserId = 10001;
	private int nextCommentId = 1;
	private int uploads;
	private int bannerTurn;

	Catalog(File dir) throws IOException, JSONException {
		JSONObject data = read(dir, "comics.json");
		tagUpdateTime = data.optString("update_time");
		for (JSONObject a : list(data.getJSONArray("authors"))) {
			authors.put(a.getString("author_id"), a);
		}
		for (JSONObject t : list(data.getJSONArray("tags"))) {
			tags.put(t.getString("tag_id"), t);
			register("/tags/" + t.getString("tag_id") + ".png");
		}
		for (JSONObject c : list(data.getJSONArray("comics"))) {
			String id = c.getString("comic_id");
			comics.put(id, c);
			hot.put(id, c.optInt("hot"));
			register("/covers/" + id + ".png");
			register("/covers/" + id + "_s.png");
			register("/covers/" + id + "_l.png");
			for (JSONObject ch : list(c.getJSONArray("chapters"))) {
				String chapterId = ch.getString("chapter_id");
				ch.put("comic_id", id);
				chapters.put(chapterId, ch);
				JSONArray pages = new JSONArray();
				long size = 0;
				for (int n = 1; n <= ch.optInt("pages"); n++) {
					String imageId = chapterId + String.format(Locale.US, "%02d", n);
					String path = "/pages/" + id + "/" + chapterId + "/" + imageId + ".png";
					size += register(path).length;
					JSONObject image = new JSONObject();
					image.put("image_id", imageId);
					image.put("image_url", path);
					image.put("chapter_id", chapterId);
					images.put(imageId, image);
					pages.put(image);
				}
				ch.put("images", pages);
				chapterSizes.put(chapterId, size);
			}
		}
		for (JSONObject u : list(read(dir, "users.json").getJSONArray("users"))) {
			addUser(u);
		}
		JSONObject talk = read(dir, "comments.json");
		for (JSONObject c : list(talk.getJSONArray("comments"))) {
			JSONObject comment = newComment(c.getString("user_id"), c.getString("content"), time(c.getString("time")));
			comment.put("comic_id", c.getString("comic_id"));
			for (JSONObject r : list(c.getJSONArray("replys"))) {
				comment.getJSONArray("replys").put(newComment(r.getString("user_id"), r.getString("content"), time(r.getString("time"))));
			}
			comments.put(comment.getInt("commentId"), comment);
		}
		for (JSONObject t : list(talk.getJSONArray("tucao"))) {
			tucaoOf(t.getString("image_id")).add(t);
		}
		recommend = read(dir, "recommend.json");
		welcome = read(dir, "welcome.json");
		JSONObject play = read(dir, "games.json");
		for (JSONObject g : list(play.getJSONArray("games"))) {
			games.put(g.getInt("id"), g);
		}
		for (JSONObject g : list(play.getJSONArray("groups"))) {
			groups.put(g.getInt("id"), g);
		}
		gameTiles = play.getJSONArray("recommend");
		for (JSONObject a : list(read(dir, "apps.json").getJSONArray("apps"))) {
			apps.put(a.getString("app_id"), a);
		}
		for (JSONObject s : list(read(dir, "subjects.json").getJSONArray("subjects"))) {
			subjects.put(s.getInt("id"), s);
		}
		registerPaths(recommend);
		registerPaths(welcome);
		registerPaths(play);
		registerPaths(new JSONObject().put("apps", new JSONArray(apps.values())));
		registerPaths(new JSONObject().put("subjects", new JSONArray(subjects.values())));
	}

	/** The bytes served at /app + path, or null for a path this server never listed. */
	byte[] file(String path) {
		return files.get(path);
	}

	/** The token handed to a known user at login. */
	synchronized String tokenOf(String userId) {
		JSONObject u = users.get(userId);
		return u == null ? "nciyuan" : u.optString("token");
	}

	// ------------------------------------------------------------------ …/comic/service (BaseAsyncTask)

	/** The reply's param object of a BaseAsyncTask call, by type. */
	synchronized JSONObject service(Call c) throws Failure, JSONException {
		switch (c.type) {
		case "req_sync_wlc":
			return splash(c);
		case "req_comics_recommend":
			return recommend();
		case "req_get_notices":
			return notice(c);
		case "req_discover_tag":
			return tagList();
		case "req_discover_search":
			return search(c);
		case "req_guess_ulike":
			return guess(c);
		case "req_getcomic_comic":
			return comic(c);
		case "req_getchapter_comic":
			return chapter(c);
		case "req_comic_click_add":
			return click(c);
		case "req_comics_for_author":
			return authorComics(c);
		case "req_lastupdate_for_comics":
			return lastUpdate(c);
		case "req_favorite_sync":
			return favoriteSync(c);
		case "req_favorite_update":
			return favoriteUpdate(c);
		case "req_tucao_by_image":
			return tucaoList(c);
		case "req_tucao_add":
			return tucaoAdd(c);
		case "req_open_longin":
			return openLogin(c);
		case "req_apk_list":
			return apkList(c);
		case "req_apk_detail":
			return apkDetail(c);
		default:
			throw new Failure("-1", "不支持的请求类型：" + c.type);
		}
	}

	private JSONObject splash(Call c) throws JSONException {
		JSONObject splash = welcome.optJSONObject("splash");
		JSONObject o = new JSONObject();
		o.put("bg_url", splash == null ? "" : absolute(c, splash.getString("bg_url")));
		o.put("update_type", splash == null ? "0" : "1");
		return o;
	}

	/** The 22 slots of the recommend page; slot 1, the big banner, takes the data's banners in turn. */
	private JSONObject recommend() throws JSONException {
		JSONArray elements = new JSONArray();
		JSONArray banners = recommend.getJSONArray("banners");
		if (banners.length() > 0) {
			JSONObject banner = banners.getJSONObject(bannerTurn++ % banners.length());
			JSONObject comic;
			if (banner.getInt("obj_type") == 3) {
				JSONObject tag = tags.get(banner.getString("tag_id"));
				comic = new JSONObject();
				comic.put("comic_id", tag.getString("tag_id"));
				comic.put("comic_name", tag.getString("tag_name"));
			} else {
				comic = comicJson(comics.get(banner.getString("comic_id")), false);
			}
			comic.put("obj_type", banner.getInt("obj_type"));
			comic.put("cover_url", banner.getString("cover_url"));
			comic.put("cover_url_s", banner.getString("cover_url"));
			elements.put(element(1, comic));
		}
		for (JSONObject slot : list(recommend.getJSONArray("slots"))) {
			JSONObject comic = comicJson(comics.get(slot.getString("comic_id")), false);
			comic.put("obj_type", 1);
			elements.put(element(slot.getInt("index"), comic));
		}
		return new JSONObject().put("elements", elements);
	}

	/** {index, comic}, with the comic's keys also copied flat into the element. */
	private static JSONObject element(int index, JSONObject comic) throws JSONException {
		JSONObject e = new JSONObject();
		for (Iterator<String> keys = comic.keys(); keys.hasNext();) {
			String key = keys.next();
			e.put(key, comic.get(key));
		}
		e.put("index", index);
		e.put("comic", comic);
		return e;
	}

	private JSONObject notice(Call c) throws Failure, JSONException {
		String timestamp = str(c.param, "timestamp");
		if (!md5(timestamp + "_nciyuan").equalsIgnoreCase(str(c.param, "sign"))) {
			throw new Failure("-1", "签名错误");
		}
		JSONObject notice = new JSONObject(welcome.getJSONObject("notice").toString());
		notice.put("linkUrl", absolute(c, notice.optString("linkUrl")));
		return notice;
	}

	private JSONObject tagList() throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject t : tags.values()) {
			JSONObject o = new JSONObject();
			o.put("tag_id", t.getString("tag_id"));
			o.put("tag_name", t.getString("tag_name"));
			o.put("icon_url", "/tags/" + t.getString("tag_id") + ".png");
			list.put(o);
		}
		return new JSONObject().put("update_time", tagUpdateTime).put("tag_list", list);
	}

	/**
	 * One type for two searches: SearchRequest sends tag_id "-1" with a keyword and pages from 0; DiscoverSearchRequest
	 * sends a tag and pages from 1.
	 */
	private JSONObject search(Call c) throws JSONException {
		String tagId = str(c.param, "tag_id", "tagId");
		String key = str(c.param, "key", "keyword").trim().toLowerCase(Locale.ROOT);
		List<JSONObject> hits = new ArrayList<JSONObject>();
		int start;
		if (tagId.equals("") || tagId.equals("-1")) {
			for (JSONObject comic : comics.values()) {
				String author = authors.get(comic.getString("author_id")).getString("author_name");
				if (comic.getString("comic_name").toLowerCase(Locale.ROOT).contains(key)
						|| author.toLowerCase(Locale.ROOT).contains(key)) {
					hits.add(comic);
				}
			}
			start = (int) Math.max(0, num(c.param, 0, "page")) * PAGE_SIZE;
		} else {
			for (JSONObject comic : tagComics(tagId)) {
				if (comic.getString("comic_name").toLowerCase(Locale.ROOT).contains(key)) {
					hits.add(comic);
				}
			}
			start = (int) (Math.max(1, num(c.param, 1, "page")) - 1) * PAGE_SIZE;
		}
		return new JSONObject().put("comic_num", hits.size()).put("comic_list", comicList(page(hits, start, PAGE_SIZE), false));
	}

	/** The comics of a tag: those the data tags with it, or for a tag with a "sort" key, every comic in that order. */
	private List<JSONObject> tagComics(String tagId) {
		JSONObject tag = tags.get(tagId);
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (tag == null) {
			return list;
		}
		final String sort = tag.optString("sort");
		for (JSONObject comic : comics.values()) {
			if (!sort.equals("") || strings(comic.optJSONArray("tags")).contains(tagId)) {
				list.add(comic);
			}
		}
		if (sort.equals("hot")) {
			Collections.sort(list, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return hot.get(b.optString("comic_id")) - hot.get(a.optString("comic_id"));
				}
			});
		} else if (!sort.equals("")) {
			Collections.sort(list, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return b.optString(sort).compareTo(a.optString(sort));
				}
			});
		}
		return list;
	}

	/** Picks seeded by the comic_id the app sends (a random number): six comics and one game. */
	private JSONObject guess(Call c) throws JSONException {
		Random seeded = new Random(num(c.param, 0, "comic_id"));
		List<JSONObject> picks = new ArrayList<JSONObject>(comics.values());
		Collections.shuffle(picks, seeded);
		List<JSONObject> all = new ArrayList<JSONObject>(games.values());
		JSONObject o = new JSONObject();
		o.put("gameRand", all.isEmpty() ? new JSONObject() : gameApp(c, all.get(seeded.nextInt(all.size()))));
		o.put("comic_list", comicList(page(picks, 0, 6), false));
		return o;
	}

	private JSONObject comic(Call c) throws Failure, JSONException {
		JSONObject o = comicJson(knownComic(str(c.param, "comic_id")), true);
		List<JSONObject> all = new ArrayList<JSONObject>();// the game groups tied to this comic (games.json)
		for (JSONObject group : groups.values()) {
			if (strings(group.optJSONArray("comics")).contains(o.getString("comic_id"))) {
				all.add(group);
			}
		}
		if (!all.isEmpty()) {
			JSONObject group = all.get(random.nextInt(all.size()));
			o.put("gameGroupRand", new JSONObject().put("id", group.getInt("id")).put("name", group.getString("name")));
		}
		return o;
	}

	/** The chapter's keys at the top of param, and the same object again under "chapter". */
	private JSONObject chapter(Call c) throws Failure, JSONException {
		JSONObject ch = chapters.get(str(c.param, "chapter_id"));
		if (ch == null) {
			throw new Failure("-1", "章节不存在");
		}
		JSONObject o = chapterJson(ch, true);
		o.put("chapter", chapterJson(ch, true));
		return o;
	}

	private JSONObject click(Call c) throws Failure, JSONException {
		String id = knownComic(str(c.param, "comic_id")).getString("comic_id");
		hot.put(id, hot.get(id) + (int) num(c.param, 1, "number"));
		return new JSONObject().put("comic_id", id).put("hot", String.valueOf(hot.get(id)));
	}

	private JSONObject authorComics(Call c) throws JSONException {
		String authorId = str(c.param, "author_id", "authorId");
		int pageNo = (int) Math.max(1, num(c.param, 1, "page"));
		int count = (int) Math.max(1, num(c.param, 100, "count"));
		List<JSONObject> works = new ArrayList<JSONObject>();
		for (JSONObject comic : comics.values()) {
			if (comic.getString("author_id").equals(authorId)) {
				works.add(comic);
			}
		}
		JSONObject o = new JSONObject();
		o.put("page", pageNo);
		o.put("count", count);
		o.put("total", works.size());
		o.put("comics", comicList(page(works, (pageNo - 1) * count, count), false));
		return o;
	}

	private JSONObject lastUpdate(Call c) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject asked : list(c.param.optJSONArray("comics"))) {
			JSONObject comic = comics.get(asked.optString("comic_id"));
			if (comic != null) {
				list.put(comicJson(comic, true));
			}
		}
		return new JSONObject().put("comics", list);
	}

	private JSONObject favoriteSync(Call c) throws Failure, JSONException {
		// the login's own sync (TencentQQHelper.asyncFavorite) carries the anonymous token "nciyuan": it is answered
		// for the user its user_id names, and the reply hands that user's token back
		JSONObject user = c.token.equals("nciyuan") ? knownUser(str(c.param, "user_id"), c.userId) : signedIn(c);
		JSONArray list = new JSONArray();
		Map<String, JSONObject> mine = favorites.get(user.getString("user_id"));
		if (mine != null) {
			for (JSONObject f : mine.values()) {
				JSONObject comic = comics.get(f.getString("comic_id"));
				JSONObject ch = chapters.get(f.optString("chapter_id"));
				if (ch == null || !ch.getString("comic_id").equals(f.getString("comic_id"))) {
					ch = comic.getJSONArray("chapters").getJSONObject(0);
				}
				JSONObject o = new JSONObject();
				o.put("comic", comicJson(comic, true));
				o.put("last_read_chapter", chapterJson(ch, true));
				o.put("image_id", f.optString("image_id", "-1"));
				o.put("favorite_update_time", f.getLong("created"));
				// the app reads last_read_time as the favourite's modify time
				o.put("last_read_time", f.getLong("updated"));
				list.put(o);
			}
		}
		return new JSONObject().put("favorite_list", list);
	}

	private JSONObject favoriteUpdate(Call c) throws Failure, JSONException {
		JSONObject user = signedIn(c);
		String comicId = knownComic(str(c.param, "comic_id")).getString("comic_id");
		String op = str(c.param, "oprate_type", "operate_type");
		Map<String, JSONObject> mine = favorites.get(user.getString("user_id"));
		if (mine == null) {
			mine = new LinkedHashMap<String, JSONObject>();
			favorites.put(user.getString("user_id"), mine);
		}
		long when = num(c.param, 0, "favorite_update_time");
		if (when <= 0) {
			when = System.currentTimeMillis();
		}
		if (op.equals("delete")) {
			mine.remove(comicId);
		} else if (op.equals("add") || op.equals("update")) {
			JSONObject f = mine.get(comicId);
			if (f == null) {
				f = new JSONObject().put("comic_id", comicId).put("created", when);
				mine.put(comicId, f);
			}
			if (chapters.containsKey(str(c.param, "chapter_id"))) {
				f.put("chapter_id", str(c.param, "chapter_id"));
			}
			f.put("image_id", str(c.param, "image_id").equals("") ? "-1" : str(c.param, "image_id"));
			f.put("updated", when);
		} else {
			throw new Failure("-1", "未知的操作：" + op);
		}
		return new JSONObject().put("comic_id", comicId).put("oprate_type", op);
	}

	private JSONObject tucaoList(Call c) throws JSONException {
		String imageId = str(c.param, "image_id");
		JSONArray list = new JSONArray();
		for (JSONObject t : tucaoOf(imageId)) {
			JSONObject o = new JSONObject();
			o.put("image_id", imageId);
			o.put("tucao_content", t.getString("tucao_content"));
			o.put("x", t.getInt("x"));
			o.put("y", t.getInt("y"));
			list.put(o);
		}
		return new JSONObject().put("image_id", imageId).put("tucao_list", list);
	}

	private JSONObject tucaoAdd(Call c) throws Failure, JSONException {
		JSONObject user = signedIn(c);
		String imageId = str(c.param, "image_id");
		if (!images.containsKey(imageId)) {
			throw new Failure("-1", "图片不存在");
		}
		String content = str(c.param, "tucao_content", "content", "tucaoContent").trim();
		if (content.equals("")) {
			throw new Failure("-1", "吐槽内容不能为空");
		}
		JSONObject t = new JSONObject();
		t.put("image_id", imageId);
		t.put("user_id", user.getString("user_id"));
		t.put("nick_name", user.getString("nick_name"));
		t.put("tucao_content", content);
		t.put("x", (int) num(c.param, 0, "x"));
		t.put("y", (int) num(c.param, 0, "y"));
		tucaoOf(imageId).add(t);
		return new JSONObject().put("image_id", imageId).put("total_tucao", tucaoOf(imageId).size());
	}

	/**
	 * QQ login: the user of this openid, or a new one. A new user whose nickname another user has gets "-3"; the app
	 * then asks for another nickname. res_code and message also go inside param, where OpenLoginResult reads them.
	 */
	private JSONObject openLogin(Call c) throws Failure, JSONException {
		String openId = str(c.param, "open_id", "openId");
		String nick = str(c.param, "nick_name", "nickName").trim();
		if (openId.equals("")) {
			throw new Failure("-1", "缺少open_id");
		}
		JSONObject user = null;
		for (JSONObject u : users.values()) {
			if (u.optString("open_id").equals(openId)) {
				user = u;
			}
		}
		if (user == null) {
			if (nick.equals("")) {
				throw new Failure("-1", "昵称不能为空");
			}
			for (JSONObject u : users.values()) {
				if (u.getString("nick_name").equals(nick)) {
					throw new Failure("-3", "昵称“" + nick + "”已被使用，请换一个昵称");
				}
			}
			user = new JSONObject();
			user.put("user_id", String.valueOf(nextUserId));
			user.put("nick_name", nick);
			user.put("open_id", openId);
			addUser(user);
		}
		JSONObject o = new JSONObject();
		o.put("res_code", 0);
		o.put("message", "登录成功");
		o.put("access_token", user.getString("token"));
		o.put("nick_name", user.getString("nick_name"));
		o.put("user_id", user.getString("user_id"));
		o.put("userFace100", user.getString("userFace100"));
		o.put("userFace70", user.getString("userFace70"));
		return o;
	}

	private JSONObject apkList(Call c) throws JSONException {
		long type = num(c.param, 0, "type");
		int pageNo = (int) Math.max(0, num(c.param, 0, "page"));
		int count = (int) Math.max(1, num(c.param, 10, "count"));
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject a : apps.values()) {
			if (type == 0 || a.optInt("type") == type) {
				all.add(a);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject a : page(all, pageNo * count, count)) {
			list.put(appInfo(a));
		}
		return new JSONObject().put("apps", list).put("total", all.size());
	}

	private JSONObject apkDetail(Call c) throws Failure, JSONException {
		JSONObject a = apps.get(str(c.param, "app_id"));
		if (a == null) {
			throw new Failure("-1", "应用不存在");
		}
		return appInfo(a);
	}

	// ------------------------------------------------------------------ comment/*, games/*, subjectcolumn/* (whole object)

	/** The top-level reply of a CommentsAsyncTask, SpecialTopicTask or SubjectSearchTask call, by its path. */
	synchronized JSONObject direct(String path, Call c) throws Failure, JSONException {
		switch (path) {
		case "/comment/getComments":
			return commentList(c);
		case "/comment/getReplys":
			return replyList(c);
		case "/comment/addComment":
			return addComment(c);
		case "/comment/addReply":
			return addReply(c);
		case "/games/getGames":
			return gameTiles(c);
		case "/games/indetail":
			return gameDetail(c);
		case "/subjectcolumn/getlist":
			return subjectList(c);
		case "/subjectcolumn/indetail":
			return subjectComics(c);
		default:
			throw new Failure("-1", "没有这个接口：" + path);
		}
	}

	private JSONObject commentList(Call c) throws JSONException {
		String comicId = str(c.param, "toId", "to_id", "comic_id");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject comment : comments.values()) {
			if (comment.getString("comic_id").equals(comicId)) {
				mine.add(0, comment);
			}
		}
		int count = (int) Math.max(1, num(c.param, 20, "showCount", "show_count", "count"));
		int pageNo = (int) Math.max(1, num(c.param, 1, "currentPage", "current_page", "page"));
		JSONArray list = new JSONArray();
		for (JSONObject comment : page(mine, (pageNo - 1) * count, count)) {
			list.put(commentItem(comment));
		}
		JSONObject o = new JSONObject();
		o.put("total", mine.size());
		o.put("message", "");
		o.put("result", new JSONObject().put("commentList", list));
		return o;
	}

	private JSONObject replyList(Call c) throws Failure, JSONException {
		JSONObject comment = knownComment(c);
		List<JSONObject> replys = list(comment.getJSONArray("replys"));
		Collections.reverse(replys);// newest first, like the comments
		int count = (int) Math.max(1, num(c.param, 20, "showCount", "show_count", "count"));
		int pageNo = (int) Math.max(1, num(c.param, 1, "currentPage", "current_page", "page"));
		JSONArray list = new JSONArray();
		for (JSONObject reply : page(replys, (pageNo - 1) * count, count)) {
			list.put(commentItem(reply));
		}
		JSONObject o = new JSONObject();
		o.put("message", "");
		o.put("result", new JSONObject().put("totalcount", replys.size()).put("replys", list));
		return o;
	}

	private JSONObject addComment(Call c) throws Failure, JSONException {
		JSONObject user = commenter(c);
		String comicId = knownComic(str(c.param, "toId", "to_id", "comic_id")).getString("comic_id");
		JSONObject comment = newComment(user.getString("user_id"), content(c), System.currentTimeMillis());
		comment.put("comic_id", comicId);
		comments.put(comment.getInt("commentId"), comment);
		return new JSONObject().put("message", "评论成功").put("commentId", comment.getInt("commentId"));
	}

	private JSONObject addReply(Call c) throws Failure, JSONException {
		JSONObject user = commenter(c);
		JSONObject comment = knownComment(c);
		JSONObject reply = newComment(user.getString("user_id"), content(c), System.currentTimeMillis());
		comment.getJSONArray("replys").put(reply);
		return new JSONObject().put("message", "回复成功").put("commentId", reply.getInt("commentId"));
	}

	private JSONObject commenter(Call c) throws Failure {
		try {
			return knownUser(c.userId);
		} catch (Failure f) {
			throw new Failure("-2", "需登录才可评论");
		}
	}

	private static String content(Call c) throws Failure {
		String content = str(c.param, "content").trim();
		if (content.equals("")) {
			throw new Failure("-1", "评论不能为空");
		}
		return content;
	}

	private JSONObject knownComment(Call c) throws Failure {
		JSONObject comment = comments.get((int) num(c.param, 0, "commentId", "comment_id"));
		if (comment == null) {
			throw new Failure("-1", "评论不存在");
		}
		return comment;
	}

	/** The game tiles of the games page; the first is its header banner. */
	private JSONObject gameTiles(Call c) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject tile : list(gameTiles)) {
			JSONObject item = tile.getInt("isGroup") == 1 ? groups.get(tile.getInt("itemId")) : games.get(tile.getInt("itemId"));
			JSONObject o = new JSONObject();
			o.put("cover", absolute(c, tile.getInt("isGroup") == 1 ? item.getString("cover") : item.getString("banner")));
			o.put("name", item.getString("name"));
			o.put("isGroup", tile.getInt("isGroup"));
			o.put("itemId", tile.getInt("itemId"));
			list.put(o);
		}
		return new JSONObject().put("message", "").put("gameList", list).put("games", list);
	}

	/** isGroup 1: the games of a group; isGroup 0: one game, under "game", in "gameList" and flat. */
	private JSONObject gameDetail(Call c) throws Failure, JSONException {
		int id = (int) num(c.param, 0, "id");
		JSONObject o = new JSONObject().put("message", "");
		JSONArray list = new JSONArray();
		if (num(c.param, 0, "isGroup") == 1) {
			JSONObject group = groups.get(id);
			if (group == null) {
				throw new Failure("-1", "游戏合集不存在");
			}
			for (int i = 0; i < group.getJSONArray("games").length(); i++) {
				list.put(gameApp(c, games.get(group.getJSONArray("games").getInt(i))));
			}
		} else {
			JSONObject game = games.get(id);
			if (game == null) {
				throw new Failure("-1", "游戏不存在");
			}
			JSONObject app = gameApp(c, game);
			for (Iterator<String> keys = app.keys(); keys.hasNext();) {
				String key = keys.next();
				o.put(key, app.get(key));
			}
			o.put("game", app);
			list.put(app);
		}
		return o.put("gameList", list);
	}

	/** Subjects by page; total is the number of pages. */
	private JSONObject subjectList(Call c) throws JSONException {
		int count = (int) Math.max(1, num(c.param, 10, "showCount", "show_count", "count"));
		int pageNo = (int) Math.max(1, num(c.param, 1, "currentPage", "current_page", "page"));
		List<JSONObject> all = new ArrayList<JSONObject>(subjects.values());
		JSONArray list = new JSONArray();
		for (JSONObject s : page(all, (pageNo - 1) * count, count)) {
			JSONObject o = new JSONObject();
			o.put("id", s.getInt("id"));
			o.put("title", s.getString("title"));
			o.put("des", s.optString("des"));
			o.put("startTime", s.optString("startTime"));
			o.put("clickNum", s.optInt("clickNum"));
			o.put("iconUrl", absolute(c, s.getString("iconUrl")));
			o.put("subjectUrl", s.has("subjectUrl") ? absolute(c, s.getString("subjectUrl")) : "");
			o.put("subjectType", s.getInt("subjectType"));
			list.put(o);
		}
		JSONObject o = new JSONObject();
		o.put("message", "");
		o.put("total", (all.size() + count - 1) / count);
		o.put("result", list);
		return o;
	}

	/** The comics of a list-type subject; opening its first page counts a click. */
	private JSONObject subjectComics(Call c) throws Failure, JSONException {
		JSONObject s = subjects.get((int) num(c.param, 0, "subjectId", "subject_id", "id"));
		if (s == null) {
			throw new Failure("-1", "专题不存在");
		}
		int count = (int) Math.max(1, num(c.param, 20, "showCount", "show_count", "count"));
		int pageNo = (int) Math.max(1, num(c.param, 1, "currentPage", "current_page", "page"));
		if (pageNo == 1) {
			s.put("clickNum", s.optInt("clickNum") + 1);
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String id : strings(s.optJSONArray("comics"))) {
			list.add(comics.get(id));
		}
		JSONObject o = new JSONObject();
		o.put("message", "");
		o.put("comic_num", list.size());
		o.put("comic_list", comicList(page(list, (pageNo - 1) * count, count), false));
		return o;
	}

	// ------------------------------------------------------------------ image/headupload (multipart)

	/** Keeps the uploaded head portrait as the user's face and returns its path ({code, src}). */
	synchronized JSONObject upload(Call c, byte[] image) throws JSONException {
		JSONObject o = new JSONObject();
		JSONObject user = users.get(c.userId);
		if (user == null || image == null || image.length == 0) {
			return o.put("code", "0").put("src", "").put("message", user == null ? "请先登录" : "没有收到头像");
		}
		String path = "/faces/" + user.getString("user_id") + "_" + (++uploads) + ".jpg";
		files.put(path, image);
		user.put("userFace100", path);
		user.put("userFace70", path);
		return o.put("code", "1").put("src", path);
	}

	// ------------------------------------------------------------------ shapes

	private JSONArray comicList(List<JSONObject> list, boolean full) throws JSONException {
		JSONArray array = new JSONArray();
		for (JSONObject comic : list) {
			array.put(comicJson(comic, full));
		}
		return array;
	}

	/** ComicJSON; full adds chapter_list (reading order, snapshots without image_list). */
	private JSONObject comicJson(JSONObject c, boolean full) throws JSONException {
		String id = c.getString("comic_id");
		JSONObject o = new JSONObject();
		o.put("comic_id", id);
		o.put("comic_name", c.getString("comic_name"));
		o.put("cover_url", "/covers/" + id + ".png");
		o.put("cover_url_s", "/covers/" + id + "_s.png");
		o.put("cover_url_l", "/covers/" + id + "_l.png");
		JSONObject a = authors.get(c.getString("author_id"));
		int works = 0;
		for (JSONObject comic : comics.values()) {
			works += comic.getString("author_id").equals(a.getString("author_id")) ? 1 : 0;
		}
		o.put("author", new JSONObject().put("author_id", a.getString("author_id")).put("author_name", a.getString("author_name"))
				.put("author_comic_num", works));
		o.put("fetching", c.optInt("fetching"));
		o.put("hot", String.valueOf(hot.get(id)));
		int favoured = 0;
		for (Map<String, JSONObject> mine : favorites.values()) {
			favoured += mine.containsKey(id) ? 1 : 0;
		}
		o.put("favorite_total", String.valueOf(c.optInt("favorite_total") + favoured));
		for (String key : new String[] { "info", "recommended", "grade", "description", "last_update_time", "read_order" }) {
			o.put(key, c.optString(key));
		}
		for (String key : new String[] { "sign", "norm", "single", "dsrw", "accredit", "fhzp" }) {
			o.put(key, c.optBoolean(key));
		}
		List<JSONObject> list = list(c.getJSONArray("chapters"));
		long size = 0;
		JSONObject last = list.get(list.size() - 1);
		for (JSONObject ch : list) {
			size += chapterSizes.get(ch.getString("chapter_id"));
			last = ch.optInt("type") == 0 ? ch : last;
		}
		o.put("comic_size", String.format(Locale.US, "%.1fK", size / 1024.0));
		o.put("last_chapter", chapterJson(last, false));
		if (full) {
			JSONArray chapterList = new JSONArray();
			for (JSONObject ch : list) {
				chapterList.put(chapterJson(ch, false));
			}
			o.put("chapter_list", chapterList);
		}
		return o;
	}

	/** ChapterJSON; with images it carries image_list (ComicImageJSON, plus chapter_id). */
	private JSONObject chapterJson(JSONObject ch, boolean withImages) throws JSONException {
		String id = ch.getString("chapter_id");
		JSONObject o = new JSONObject();
		o.put("chapter_id", id);
		o.put("chapter_name", ch.getString("chapter_name"));
		o.put("type", ch.optInt("type"));
		o.put("image_num", ch.getJSONArray("images").length());
		o.put("chapter_size", chapterSizes.get(id));
		o.put("comic_id", ch.getString("comic_id"));
		if (withImages) {
			JSONArray list = new JSONArray();
			for (JSONObject image : list(ch.getJSONArray("images"))) {
				JSONObject i = new JSONObject();
				i.put("image_id", image.getString("image_id"));
				i.put("image_url", image.getString("image_url"));
				i.put("total_tucao", tucaoOf(image.getString("image_id")).size());
				i.put("real_image_url", "");
				i.put("capture_url", "");
				i.put("chapter_id", id);
				list.put(i);
			}
			o.put("image_list", list);
		}
		return o;
	}

	/** GameAppJSON (inferred keys); the banner is shown raw, so it is absolute. */
	private JSONObject gameApp(Call c, JSONObject g) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", g.getInt("id"));
		o.put("name", g.getString("name"));
		o.put("des", g.optString("des"));
		o.put("icon", g.getString("icon"));
		o.put("banner", absolute(c, g.getString("banner")));
		o.put("size", (long) files.get(g.getString("downLoadUrl")).length);
		o.put("app_package", g.getString("app_package"));
		o.put("downLoadUrl", g.getString("downLoadUrl"));
		o.put("images", g.getJSONArray("images"));
		return o;
	}

	private JSONObject appInfo(JSONObject a) throws JSONException {
		JSONObject o = new JSONObject();
		for (String key : new String[] { "app_id", "app_name", "recommend", "app_desc", "comic_author", "app_cover_url",
				"app_download_url", "version", "version_name", "package_name" }) {
			o.put(key, a.optString(key));
		}
		o.put("app_size", (long) files.get(a.getString("app_download_url")).length);
		JSONArray shots = new JSONArray();
		for (String url : strings(a.optJSONArray("images"))) {
			shots.put(new JSONObject().put("app_image_url", url));
		}
		o.put("images", shots);
		return o;
	}

	/** {cuser{face, user_name}, comment{commentId, totalReply, content, createTime{time, year-1900, month 0-11, date}}}. */
	private JSONObject commentItem(JSONObject comment) throws JSONException {
		JSONObject user = users.get(comment.getString("user_id"));
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(comment.getLong("time"));
		JSONObject time = new JSONObject();
		time.put("time", comment.getLong("time"));
		time.put("year", at.get(Calendar.YEAR) - 1900);
		time.put("month", at.get(Calendar.MONTH));
		time.put("date", at.get(Calendar.DAY_OF_MONTH));
		JSONObject body = new JSONObject();
		body.put("commentId", comment.getInt("commentId"));
		body.put("totalReply", comment.getJSONArray("replys").length());
		body.put("content", comment.getString("content"));
		body.put("createTime", time);
		JSONObject o = new JSONObject();
		o.put("cuser", new JSONObject().put("face", user.getString("userFace100")).put("user_name", user.getString("nick_name")));
		o.put("comment", body);
		return o;
	}

	// ------------------------------------------------------------------ state helpers

	private void addUser(JSONObject u) throws JSONException {
		String id = u.getString("user_id");
		u.put("token", UUID.randomUUID().toString().replace("-", ""));
		u.put("userFace100", "/faces/" + id + "_100.png");
		u.put("userFace70", "/faces/" + id + "_70.png");
		register(u.getString("userFace100"));
		register(u.getString("userFace70"));
		users.put(id, u);
		nextUserId = Math.max(nextUserId, Integer.parseInt(id) + 1);
	}

	private JSONObject newComment(String userId, String content, long time) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("commentId", nextCommentId++);
		o.put("user_id", userId);
		o.put("content", content);
		o.put("time", time);
		o.put("replys", new JSONArray());
		return o;
	}

	private List<JSONObject> tucaoOf(String imageId) {
		List<JSONObject> list = tucao.get(imageId);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			tucao.put(imageId, list);
		}
		return list;
	}

	private JSONObject knownComic(String id) throws Failure {
		JSONObject comic = comics.get(id);
		if (comic == null) {
			throw new Failure("-1", "漫画不存在");
		}
		return comic;
	}

	/**
	 * The user of a call that must carry the token handed to that user at login; an unknown or anonymous user, or
	 * another token, gets "-2", which the app shows as "login expired".
	 */
	private JSONObject signedIn(Call c) throws Failure {
		JSONObject user = knownUser(str(c.param, "user_id"), c.userId);
		if (!user.optString("token").equals(c.token)) {
			throw new Failure("-2", "登录时限已过，请重新登录");
		}
		return user;
	}

	/** The first of the given ids that names a user ("nciyuan" and "" are anonymous). */
	private JSONObject knownUser(String... ids) throws Failure {
		for (String id : ids) {
			if (id != null && users.containsKey(id)) {
				return users.get(id);
			}
		}
		throw new Failure("-2", "登录已过期，请重新登录");
	}

	private byte[] register(String path) {
		byte[] bytes = files.get(path);
		if (bytes == null) {
			bytes = Blank.forPath(path);
			files.put(path, bytes);
		}
		return bytes;
	}

	/** Registers every path ("/…" with a known extension) named anywhere in a data object. */
	private void registerPaths(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext();) {
				registerPaths(((JSONObject) value).get(keys.next()));
			}
		} else if (value instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) value).length(); i++) {
				registerPaths(((JSONArray) value).get(i));
			}
		} else if (value instanceof String && ((String) value).startsWith("/") && Blank.forPath((String) value) != null) {
			register((String) value);
		}
	}

	private static String absolute(Call c, String path) {
		return path.equals("") ? "" : "http://" + c.host + "/app" + path;
	}

	// ------------------------------------------------------------------ JSON helpers

	private static JSONObject read(File dir, String name) throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
	}

	private static List<JSONObject> list(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optJSONObject(i) != null) {
				list.add(array.optJSONObject(i));
			}
		}
		return list;
	}

	private static List<String> strings(JSONArray array) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}

	private static <T> List<T> page(List<T> all, int start, int count) {
		int from = Math.max(0, start);
		int to = Math.min(all.size(), from + count);
		return from >= to ? new ArrayList<T>() : all.subList(from, to);
	}

	/** The first of the keys present, as a string ("" when none is). */
	static String str(JSONObject p, String... keys) {
		for (String key : keys) {
			if (p.has(key) && !p.isNull(key)) {
				return p.optString(key);
			}
		}
		return "";
	}

	/** The first of the keys present, as a number whether sent as a number or as a string. */
	static long num(JSONObject p, long def, String... keys) {
		String s = str(p, keys).trim();
		try {
			return s.equals("") ? def : (long) Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static long time(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException(text, e);
		}
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
