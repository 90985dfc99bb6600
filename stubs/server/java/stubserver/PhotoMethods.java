/*
 * Part of the stand-in server (stubs/server), which stands in for the app's back end.
 * The photo and video gallery, posted to AppConstants.MEITU_SERVER_URL (/meitu):
 *   lists   /hotList, /newest (pictures), /getHostVedioList, /loadAudtiVedioIndex (videos), /picspanner (banners),
 *           /workList (a user's own uploads by day), /lable (the category labels of an upload);
 *   detail  /detail, /vedioDetail, /listComment, /listVedioComment;
 *   acts    /comment, /vedioComment, /reply, /praise, /vedioPraise, /tip (report);
 *   upload  /upload/picture, /upload/vodio (multipart part "file").
 * The gallery starts from data/meitu.txt (images and placeholder videos under data/files/meitu/) and keeps
 * uploads, praises, reports, comments and replies per item until reset. An upload waits for review
 * (status "0"): its owner sees it in /workList and /detail, the public lists show reviewed items only
 * (approve(state, id) reviews one). A comment on someone's item, or a reply, is also recorded for the one
 * it concerns in records("atMe") (read by /atMe and /pushMesg). Acting users must be known accounts.
 */
package stubserver;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class PhotoMethods implements Methods.Domain {

	static final String PICTURE = "picture";
	static final String VIDEO = "video";

	/** Day groups per page of /workList. */
	static final int WORK_DAYS_PER_PAGE = 10;

	@Override
	public void register(Methods methods) {
		methods.meitu("/hotList", (call, state) -> list(call, state, PICTURE, true));
		methods.meitu("/newest", (call, state) -> list(call, state, PICTURE, false));
		methods.meitu("/getHostVedioList", (call, state) -> list(call, state, VIDEO, true));
		methods.meitu("/loadAudtiVedioIndex", (call, state) -> list(call, state, VIDEO, false));
		methods.meitu("/picspanner", PhotoMethods::banners);
		methods.meitu("/detail", (call, state) -> detail(call, state, PICTURE));
		methods.meitu("/vedioDetail", (call, state) -> detail(call, state, VIDEO));
		methods.meitu("/listComment", (call, state) -> comments(call, state, PICTURE));
		methods.meitu("/listVedioComment", (call, state) -> comments(call, state, VIDEO));
		methods.meitu("/comment", (call, state) -> comment(call, state, PICTURE));
		methods.meitu("/vedioComment", (call, state) -> comment(call, state, VIDEO));
		methods.meitu("/reply", PhotoMethods::reply);
		methods.meitu("/praise", (call, state) -> praise(call, state, PICTURE));
		methods.meitu("/vedioPraise", (call, state) -> praise(call, state, VIDEO));
		methods.meitu("/tip", PhotoMethods::report);
		methods.meitu("/workList", PhotoMethods::works);
		methods.meitu("/lable", PhotoMethods::labels);
		methods.meitu("/upload/picture", (call, state) -> upload(call, state, PICTURE));
		methods.meitu("/upload/vodio", (call, state) -> upload(call, state, VIDEO));
	}

	// ---------------------------------------------------------------- the gallery

	/** One picture or video and what users did with it. */
	static final class Item {
		long id;
		String kind;
		String userId;
		String nickName;
		String address;
		LocalDateTime uploaded;
		/** Path under /files/ of the picture, or of the video's still. */
		String image;
		/** Path under /files/ of the video; null for pictures. */
		String video;
		/** "1" reviewed (public), "0" waiting for review. */
		String status = "1";
		String labelId;
		String labelName;
		/** Praises given before the data file was written. */
		int basePraises;
		final Set<String> praisers = new LinkedHashSet<String>();
		final Set<String> reporters = new LinkedHashSet<String>();
		/** Oldest first. */
		final List<Comment> comments = new ArrayList<Comment>();

		int praises() {
			return basePraises + praisers.size();
		}
	}

	static final class Comment {
		int id;
		String userId;
		String nickName;
		String headImg;
		String content;
		LocalDateTime time;
		/** Oldest first. */
		final List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();
	}

	/** The items of the gallery (data/meitu.txt, those uploaded by now, then uploads), kept until reset. */
	static List<Item> gallery(State state) {
		return state.cached("photos", () -> {
			List<Item> items = new ArrayList<Item>();
			LocalDateTime now = state.now();
			for (String[] f : state.table("meitu.txt")) {
				// id | kind | userId | nickName | address | days ago HH:mm | image | video | praises | label id
				if (f.length < 10) {
					continue;
				}
				Item it = new Item();
				it.id = Long.parseLong(f[0]);
				it.kind = f[1];
				it.userId = f[2];
				it.nickName = f[3];
				it.address = f[4];
				String[] when = f[5].split("\\s+");
				it.uploaded = now.toLocalDate().minusDays(Integer.parseInt(when[0])).atTime(LocalTime.parse(when[1]));
				if (it.uploaded.isAfter(now)) {
					continue;
				}
				it.image = f[6];
				it.video = f[7].isEmpty() ? null : f[7];
				it.basePraises = Integer.parseInt(f[8]);
				it.labelId = f[9].isEmpty() ? null : f[9];
				it.labelName = labelName(state, it.labelId);
				items.add(it);
			}
			return Collections.synchronizedList(items);
		});
	}

	/** The item with this id and kind, or null. */
	static Item find(State state, long id, String kind) {
		List<Item> items = gallery(state);
		synchronized (items) {
			for (Item it : items) {
				if (it.id == id && it.kind.equals(kind)) {
					return it;
				}
			}
		}
		return null;
	}

	/** Marks an upload as reviewed, so that it shows in the public lists; false when there is none. */
	public static boolean approve(State state, long id) {
		List<Item> items = gallery(state);
		synchronized (items) {
			for (Item it : items) {
				if (it.id == id) {
					it.status = "1";
					return true;
				}
			}
		}
		return false;
	}

	/** The item as the lists give it: id, username, address, smallUrl (under /files/), turl (absolute). */
	static Map<String, Object> listEntry(Call call, Item it) {
		return Json.obj("id", it.id, "username", it.nickName, "address", it.address, "smallUrl", it.image,
				"turl", call.fileUrl(it.image));
	}

	// ---------------------------------------------------------------- lists

	/**
	 * Reviewed items of a kind, page by page (page from 1, pageCount items a page; a page past the end is
	 * empty): the hot list by praises (then newer first), the newest list by upload time.
	 */
	static Reply list(Call call, State state, String kind, boolean hot) {
		int page = intParam(call, "page", 1);
		int pageCount = intParam(call, "pageCount", 30);
		if (page < 1 || pageCount < 1) {
			return Reply.fail(Reply.BAD_PARAM, "页码错误");
		}
		List<Item> items = new ArrayList<Item>();
		List<Item> all = gallery(state);
		synchronized (all) {
			for (Item it : all) {
				if (it.kind.equals(kind) && "1".equals(it.status)) {
					items.add(it);
				}
			}
			Comparator<Item> newest = Comparator.comparing((Item it) -> it.uploaded).reversed()
					.thenComparing(Comparator.comparingLong((Item it) -> it.id).reversed());
			items.sort(hot ? Comparator.comparingInt(Item::praises).reversed().thenComparing(newest) : newest);
			List<Object> out = new ArrayList<Object>();
			int from = (page - 1) * pageCount;
			for (int i = from; i < items.size() && i < from + pageCount; i++) {
				out.add(listEntry(call, items.get(i)));
			}
			return Reply.data(out);
		}
	}

	/** The banners of data/meitu-banners.txt that are on (status 1) today: image url1 under /files/, page url2. */
	static Reply banners(Call call, State state) {
		List<Object> out = new ArrayList<Object>();
		String today = state.today().format(State.DATE);
		for (String[] f : state.table("meitu-banners.txt")) {
			// id | name | image under files/ | page under pages/ (or empty) | from | to | status
			if (f.length < 7 || !"1".equals(f[6]) || today.compareTo(f[4]) < 0 || today.compareTo(f[5]) > 0) {
				continue;
			}
			out.add(Json.obj("id", Long.parseLong(f[0]), "name", f[1], "starttime", f[4], "endtime", f[5],
					"status", f[6], "createtime", f[4], "introll", f[1], "url1", f[2],
					"url2", f[3].isEmpty() ? "" : call.pageUrl(f[3])));
		}
		return Reply.data(out);
	}

	/** The category labels of data/meitu-labels.txt that are on (status 1) today. */
	static Reply labels(Call call, State state) {
		List<Object> out = new ArrayList<Object>();
		String today = state.today().format(State.DATE);
		for (String[] f : state.table("meitu-labels.txt")) {
			// id | name | from | to | status
			if (f.length < 5 || !"1".equals(f[4]) || today.compareTo(f[2]) < 0 || today.compareTo(f[3]) > 0) {
				continue;
			}
			out.add(Json.obj("id", Long.parseLong(f[0]), "name", f[1], "starttime", f[2], "endtime", f[3],
					"status", f[4], "createtime", f[2]));
		}
		return Reply.data(out);
	}

	static String labelName(State state, String labelId) {
		if (labelId == null) {
			return null;
		}
		for (String[] f : state.table("meitu-labels.txt")) {
			if (f.length >= 2 && f[0].equals(labelId)) {
				return f[1];
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- detail and comments

	/**
	 * {detail{userId,nickName,headImg,praiseNum,commentNum,uploadTime,address,bigUrl,turl,vurl},
	 * isPraised, isTiped} for the asking userId. An item waiting for review is shown to its owner only.
	 */
	static Reply detail(Call call, State state, String kind) {
		Long id = longParam(call, "imgId");
		if (id == null) {
			return Reply.fail(Reply.BAD_PARAM, "缺少图片编号");
		}
		Item it = find(state, id, kind);
		String userId = call.paramNonBlank("userId");
		if (it == null || (!"1".equals(it.status) && !it.userId.equals(userId))) {
			return Reply.fail(Reply.NO_DATA, PICTURE.equals(kind) ? "图片不存在或已删除" : "视频不存在或已删除");
		}
		synchronized (it) {
			Map<String, Object> d = Json.obj("userId", it.userId, "nickName", it.nickName,
					"headImg", headImage(state, it.userId), "praiseNum", String.valueOf(it.praises()),
					"commentNum", String.valueOf(it.comments.size()),
					"uploadTime", it.uploaded.format(State.DATE_TIME), "address", it.address,
					"bigUrl", it.image, "turl", call.fileUrl(it.image),
					"vurl", it.video == null ? "" : call.fileUrl(it.video));
			return Reply.data(Json.obj("detail", d, "isPraised", it.praisers.contains(userId) ? "1" : "0",
					"isTiped", it.reporters.contains(userId) ? "1" : "0"));
		}
	}

	/** {count, comments[{id,userId,nickName,headImg,content,time,replys[...]}]}, newest comment first, a page at a time. */
	static Reply comments(Call call, State state, String kind) {
		Long id = longParam(call, "imgId");
		int page = intParam(call, "page", 1);
		int pageCount = intParam(call, "pageCount", 15);
		if (id == null || page < 1 || pageCount < 1) {
			return Reply.fail(Reply.BAD_PARAM, "参数错误");
		}
		Item it = find(state, id, kind);
		if (it == null) {
			return Reply.fail(Reply.NO_DATA, "作品不存在");
		}
		synchronized (it) {
			List<Object> out = new ArrayList<Object>();
			int n = it.comments.size();
			for (int i = (page - 1) * pageCount; i < n && i < page * pageCount; i++) {
				Comment c = it.comments.get(n - 1 - i);
				out.add(Json.obj("id", c.id, "userId", c.userId, "nickName", c.nickName, "headImg", c.headImg,
						"content", c.content, "time", c.time.format(State.DATE_TIME),
						"replys", new ArrayList<Object>(c.replies)));
			}
			return Reply.data(Json.obj("count", n, "comments", out));
		}
	}

	/** Adds a comment by a known user; data.status 0 on success. */
	static Reply comment(Call call, State state, String kind) {
		Long id = longParam(call, "imgId");
		String content = call.paramNonBlank("content");
		Map<String, Object> user = user(call, state);
		if (user == null) {
			return Reply.of(Reply.BAD_PARAM, "请先登录", status(1));
		}
		if (id == null || content == null) {
			return Reply.of(Reply.BAD_PARAM, "评论内容不能为空", status(1));
		}
		Item it = find(state, id, kind);
		if (it == null) {
			return Reply.of(Reply.NO_DATA, "作品不存在", status(1));
		}
		Comment c = new Comment();
		c.id = (int) state.increment("meituIds", "comment");
		c.userId = Call.text(user.get("userId"));
		c.nickName = nickName(user, call.param("username"));
		c.headImg = headImage(state, c.userId);
		c.content = content;
		c.time = state.now();
		synchronized (it) {
			it.comments.add(c);
		}
		if (!it.userId.equals(c.userId)) {
			atMe(state, it.userId, c.userId, c.nickName, it.nickName, content, it.id);
		}
		return Reply.data(Json.obj("status", 0));
	}

	/** Replies to a comment (targetUserId: the comment's writer or one who replied there); data.status 0 on success. */
	static Reply reply(Call call, State state) {
		Long commentId = longParam(call, "commentId");
		String target = call.paramNonBlank("targetUserId");
		String content = call.paramNonBlank("content");
		Map<String, Object> user = user(call, state);
		if (user == null) {
			return Reply.of(Reply.BAD_PARAM, "请先登录", status(1));
		}
		if (commentId == null || target == null || content == null) {
			return Reply.of(Reply.BAD_PARAM, "回复内容不能为空", status(1));
		}
		List<Item> all = gallery(state);
		Item item = null;
		Comment comment = null;
		synchronized (all) {
			for (Item it : all) {
				for (Comment c : it.comments) {
					if (c.id == commentId) {
						item = it;
						comment = c;
					}
				}
			}
		}
		if (comment == null) {
			return Reply.of(Reply.NO_DATA, "评论不存在", status(1));
		}
		String targetName = null;
		synchronized (item) {
			if (comment.userId.equals(target)) {
				targetName = comment.nickName;
			}
			for (Map<String, Object> r : comment.replies) {
				if (target.equals(r.get("userId"))) {
					targetName = Call.text(r.get("nickName"));
				}
			}
			if (targetName == null) {
				return Reply.of(Reply.BAD_PARAM, "回复的用户不在这条评论中", status(1));
			}
			String userId = Call.text(user.get("userId"));
			String name = nickName(user, call.param("username"));
			comment.replies.add(Json.obj("userId", userId, "nickName", name, "targetNickName", targetName,
					"time", state.now().format(State.DATE_TIME), "content", content));
			if (!target.equals(userId)) {
				atMe(state, target, userId, name, targetName, content, item.id);
			}
		}
		return Reply.data(Json.obj("status", 0));
	}

	/** A known user praises an item once; data.count is the item's praise count after it. */
	static Reply praise(Call call, State state, String kind) {
		Long id = longParam(call, "imgId");
		Map<String, Object> user = user(call, state);
		if (user == null) {
			return Reply.fail(Reply.BAD_PARAM, "请先登录");
		}
		Item it = id == null ? null : find(state, id, kind);
		if (it == null) {
			return Reply.fail(Reply.NO_DATA, "作品不存在");
		}
		synchronized (it) {
			it.praisers.add(Call.text(user.get("userId")));
			return Reply.data(Json.obj("count", it.praises()));
		}
	}

	/** A known user reports someone else's item (once; again is refused). */
	static Reply report(Call call, State state) {
		Long id = longParam(call, "imgId");
		Map<String, Object> user = user(call, state);
		if (user == null) {
			return Reply.fail(Reply.BAD_PARAM, "请先登录");
		}
		Item it = id == null ? null : find(state, id, PICTURE);
		if (it == null) {
			it = id == null ? null : find(state, id, VIDEO);
		}
		if (it == null) {
			return Reply.fail(Reply.NO_DATA, "作品不存在");
		}
		String userId = Call.text(user.get("userId"));
		synchronized (it) {
			if (it.userId.equals(userId)) {
				return Reply.fail(Reply.BAD_PARAM, "不能举报自己的作品");
			}
			if (!it.reporters.add(userId)) {
				return Reply.fail(Reply.BAD_PARAM, "你已举报过该作品");
			}
		}
		return Reply.data(Json.obj("status", 0));
	}

	// ---------------------------------------------------------------- works and uploads

	/**
	 * A user's pictures (also those waiting for review), grouped by upload day, newest day first:
	 * data{total: number of days, rows[{uptime yyyy-MM-dd, imgs[{id, smallUrl}]}]}, WORK_DAYS_PER_PAGE days a page.
	 */
	static Reply works(Call call, State state) {
		String userId = call.paramNonBlank("userId");
		int page = intParam(call, "page", 1);
		if (userId == null || page < 1) {
			return Reply.fail(Reply.BAD_PARAM, "参数错误");
		}
		List<Item> mine = new ArrayList<Item>();
		List<Item> all = gallery(state);
		synchronized (all) {
			for (Item it : all) {
				if (it.userId.equals(userId) && it.kind.equals(PICTURE)) {
					mine.add(it);
				}
			}
		}
		mine.sort(Comparator.comparing((Item it) -> it.uploaded).reversed());
		List<String> days = new ArrayList<String>();
		for (Item it : mine) {
			String day = it.uploaded.toLocalDate().format(State.DATE);
			if (!days.contains(day)) {
				days.add(day);
			}
		}
		List<Object> rows = new ArrayList<Object>();
		for (int d = (page - 1) * WORK_DAYS_PER_PAGE; d < days.size() && d < page * WORK_DAYS_PER_PAGE; d++) {
			List<Object> imgs = new ArrayList<Object>();
			for (Item it : mine) {
				if (it.uploaded.toLocalDate().format(State.DATE).equals(days.get(d))) {
					imgs.add(Json.obj("id", it.id, "smallUrl", it.image));
				}
			}
			rows.add(Json.obj("uptime", days.get(d), "imgs", imgs));
		}
		return Reply.data(Json.obj("total", days.size(), "rows", rows));
	}

	/**
	 * Keeps an uploaded picture or video (part "file") of a known user, with its address and category
	 * label, waiting for review; data.imgId is its id.
	 */
	static Reply upload(Call call, State state, String kind) {
		Map<String, Object> user = user(call, state);
		if (user == null) {
			return Reply.fail(Reply.BAD_PARAM, "请先登录");
		}
		String path = call.uploads.get("file");
		if (path == null) {
			return Reply.fail(Reply.BAD_PARAM, "文件为空");
		}
		String address = call.paramNonBlank("address");
		if (address == null) {
			return Reply.fail(Reply.BAD_PARAM, "请选择地址");
		}
		String type = call.param("filetype", "").toLowerCase(Locale.ROOT);
		boolean ok = PICTURE.equals(kind) ? type.matches("jpe?g|png|gif|bmp") : type.matches("mp4|3gp|mov");
		if (!ok) {
			return Reply.fail(Reply.BAD_PARAM, "不支持的文件格式");
		}
		Item it = new Item();
		it.kind = kind;
		it.userId = Call.text(user.get("userId"));
		it.nickName = nickName(user, call.param("username"));
		it.address = address;
		it.uploaded = state.now();
		it.status = "0";
		it.labelId = call.paramNonBlank("id");
		it.labelName = call.paramNonBlank("name");
		if (PICTURE.equals(kind)) {
			it.image = path;
		} else {
			it.video = path;
			it.image = "meitu/video_still.png";
		}
		List<Item> all = gallery(state);
		synchronized (all) {
			long max = 0;
			for (Item x : all) {
				max = Math.max(max, x.id);
			}
			it.id = max + 1;
			all.add(it);
		}
		return Reply.data(Json.obj("imgId", it.id));
	}

	// ---------------------------------------------------------------- helpers

	/** The acting user (parameter userId) when it is a known account, else null. */
	static Map<String, Object> user(Call call, State state) {
		return state.accounts().byId(call.paramNonBlank("userId"));
	}

	static String nickName(Map<String, Object> user, String fallback) {
		String nick = Call.text(user.get("nickName"));
		if (nick != null && !nick.trim().isEmpty()) {
			return nick;
		}
		return fallback != null && !fallback.trim().isEmpty() ? fallback : Call.text(user.get("userName"));
	}

	/** The user's head image (headImage of the account) or "". */
	static String headImage(State state, String userId) {
		Map<String, Object> u = state.accounts().byId(userId);
		String h = u == null ? null : Call.text(u.get("headImage"));
		return h == null ? "" : h;
	}

	static void atMe(State state, String toUserId, String byUserId, String byName, String toName, String content,
			long imgId) {
		state.records("atMe").add(Json.obj("userid", toUserId, "content", content, "exeid", byUserId,
				"exename", byName, "exedid", toUserId, "exedname", toName, "imgid", imgId, "status", "0"));
	}

	static Map<String, Object> status(int status) {
		return Json.obj("data", Json.obj("status", status));
	}

	static int intParam(Call call, String name, int def) {
		String v = call.paramNonBlank(name);
		if (v == null) {
			return def;
		}
		try {
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static Long longParam(Call call, String name) {
		String v = call.paramNonBlank(name);
		try {
			return v == null ? null : Long.valueOf(v);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
