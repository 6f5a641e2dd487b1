// Part of the backend stand-in: the actions of the social side: global search, fans and friends lists, area rankings, areas, hanging around.
// Its seed files (social_*.txt) add a few demo members with studies, books, follows and certified sale items.
package backend;

import backend.Store.Follow;
import backend.Store.Member;
import backend.Store.Node;
import backend.Store.SaleItem;
import backend.Store.Study;
import backend.Store.StudyBook;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.ToIntFunction;

class SocialActions {

	static void register(Backend b) throws IOException {
		final Store s = b.store;
		seed(s);

		// SEARCH_BOOKS: the books of every study a visitor may see, one row per study and book
		b.on("search", "searchBooks", r -> {
			r.member();
			String key = key(r);
			JSONArray books = new JSONArray();
			for (Study study : s.studies.values())
				for (StudyBook sb : s.booksOf(study.studyId, false))
					if (matches(key, sb.book.bookName, sb.book.author, sb.book.press, sb.book.isbn)) {
						Member owner = s.members.get(study.uid);
						JSONObject j = new JSONObject(true);
						j.put("bookId", sb.book.bookId);
						j.put("bookFrom", sb.book.bookFrom);
						j.put("catId", sb.catId);
						j.put("studyId", study.studyId);
						j.put("uid", study.uid);
						j.put("bookName", sb.book.bookName);
						j.put("author", sb.book.author);
						j.put("press", sb.book.press);
						j.put("image", sb.book.image);
						j.put("pic", owner.photo);
						j.put("studyName", study.studyName);
						books.add(j);
					}
			return list("books", page(r, books));
		});

		// SEARCH_STUDY: studies whose name or owner matches
		b.on("search", "searchStudys", r -> {
			r.member();
			String key = key(r);
			JSONArray studys = new JSONArray();
			for (Study study : s.studies.values()) {
				Member owner = s.members.get(study.uid);
				if (matches(key, study.studyName, owner.nickname, owner.username)) {
					JSONObject j = new JSONObject(true);
					j.put("studyId", study.studyId);
					j.put("uid", study.uid);
					j.put("studyName", study.studyName);
					j.put("username", owner.nickname);
					j.put("pic", owner.photo);
					j.put("area", s.areaName(owner.areaId));
					j.put("bookCount", String.valueOf(s.booksOf(study.studyId, false).size()));
					j.put("followerCount", String.valueOf(s.fansOf(study.studyId).size()));
					studys.add(j);
				}
			}
			return list("studys", page(r, studys));
		});

		// SEARCH_BOOKS_FOR_SALE: certified items of open stalls
		b.on("search", "searchSaledBooks", r -> {
			r.member();
			String key = key(r);
			JSONArray books = new JSONArray();
			for (Member seller : s.members.values())
				for (SaleItem item : s.saleItemsOf(seller.uid, false))
					if (matches(key, item.bookName, item.author, item.press, item.isbn)) {
						JSONObject j = new JSONObject(true);
						j.put("bookId", item.itemId);
						j.put("userId", item.uid);
						j.put("bookName", item.bookName);
						j.put("author", item.author);
						j.put("press", item.press);
						j.put("image", item.image);
						j.put("quality", item.quality);
						j.put("price", item.price);
						books.add(j);
					}
			return list("books", page(r, books));
		});

		// FRIENDS_LIST: the studies studyId follows, with their total; no list beyond the last page
		b.on("user", "getFriends", r -> {
			r.member();
			List<Study> friends = s.friendsOf(r.p("studyId", ""));
			JSONArray rows = new JSONArray();
			for (Study study : friends) {
				JSONObject j = new JSONObject(true);
				j.put("nickname", s.members.get(study.uid).nickname);
				j.put("study", s.studyJson(study));
				rows.add(j);
			}
			JSONObject j = paged(r, "friendsList", rows);
			j.put("num", String.valueOf(friends.size()));
			return j;
		});

		// FANS_LIST: the studies following studyId, each with whether studyId follows it back
		b.on("user", "getFans", r -> {
			r.member();
			String studyId = r.p("studyId", "");
			JSONArray rows = new JSONArray();
			for (Study study : s.fansOf(studyId)) {
				Member fan = s.members.get(study.uid);
				JSONObject j = new JSONObject(true);
				j.put("nickname", fan.nickname);
				j.put("photo", fan.photo);
				j.put("area", s.areaName(fan.areaId));
				j.put("isMyFriend", s.follows(studyId, study.studyId) ? "1" : "0");
				j.put("study", s.studyJson(study));
				rows.add(j);
			}
			return paged(r, "friendsList", rows);
		});

		// RANK_BY_STUDY: the most diligent studies (most books a visitor sees), in an area or everywhere
		b.on("study", "rankByStudy", r -> rank(s, r, study -> s.booksOf(study.studyId, false).size()));

		// RANK_BY_FANS: the studies with the most fans
		b.on("user", "rankByFans", r -> rank(s, r, study -> s.fansOf(study.studyId).size()));

		// PROVINCE_REQUEST: the top areas
		b.on("tan", "getTopArea", r -> {
			r.member();
			return areas(s, "0");
		});

		// CITY_REQUEST: the areas below areaId
		b.on("tan", "getChildArea", r -> {
			r.member();
			return areas(s, r.p("areaId", ""));
		});

		// HUNG_AROUND: up to count random studies other than mine
		b.on("study", "viewStudyByRand", r -> {
			Member me = r.member();
			List<Study> others = new ArrayList<Study>();
			for (Study study : s.studies.values())
				if (!study.uid.equals(me.uid))
					others.add(study);
			Collections.shuffle(others);
			JSONArray studys = new JSONArray();
			for (Study study : others.subList(0, Math.min(others.size(), Integer.parseInt(r.p("count", "18")))))
				studys.add(s.userInfo(s.members.get(study.uid), false));
			return list("studys", studys);
		});
	}

	private static String key(Request r) {
		return r.p("key", "").trim().toLowerCase(Locale.ROOT);
	}

	private static boolean matches(String key, String... fields) {
		for (String field : fields)
			if (field != null && field.toLowerCase(Locale.ROOT).contains(key))
				return true;
		return false;
	}

	private static JSONObject list(String name, JSONArray rows) {
		JSONObject j = new JSONObject(true);
		j.put(name, rows);
		return j;
	}

	/** The rows of page pageNum (1-based) of pageSize rows. */
	private static JSONArray page(Request r, JSONArray rows) {
		return new JSONArray(new ArrayList<Object>(r.page(rows, 20)));
	}

	/** A page of a list whose end the app learns from a missing list: none beyond the last row. */
	private static JSONObject paged(Request r, String name, JSONArray rows) {
		JSONArray page = page(r, rows);
		return page.isEmpty() ? new JSONObject(true) : list(name, page);
	}

	/** The studies whose owner lives in areaId or below it (all without one), by count, highest first. */
	private static JSONObject rank(Store s, Request r, ToIntFunction<Study> count) {
		r.member();
		String areaId = r.p("areaId");
		List<Study> studies = new ArrayList<Study>();
		for (Study study : s.studies.values())
			if (areaId == null || within(s, s.members.get(study.uid).areaId, areaId))
				studies.add(study);
		studies.sort((a, c) -> count.applyAsInt(c) - count.applyAsInt(a));
		JSONArray rows = new JSONArray();
		for (Study study : studies) {
			Member owner = s.members.get(study.uid);
			JSONObject j = new JSONObject(true);
			j.put("studyId", study.studyId);
			j.put("uid", study.uid);
			j.put("studyName", study.studyName);
			j.put("nickname", owner.nickname);
			j.put("photo", owner.photo);
			j.put("cover", s.cover(study));
			j.put("area", s.areaName(owner.areaId));
			j.put("num", String.valueOf(count.applyAsInt(study)));
			rows.add(j);
		}
		JSONObject j = list("studyList", page(r, rows));
		j.put("total", rows.size());
		return j;
	}

	private static boolean within(Store s, String memberAreaId, String areaId) {
		for (Node n = s.areas.get(memberAreaId); n != null; n = s.areas.get(n.parentId))
			if (n.id.equals(areaId))
				return true;
		return false;
	}

	private static JSONObject areas(Store s, String parentId) {
		return list("areas", s.children(s.areas, parentId));
	}

	/** The demo members: their studies, books, follows and certified sale items. */
	private static void seed(Store s) throws IOException {
		for (String[] f : Store.seed("social_members.txt")) {
			Member m = s.newMember(f[0], f[1], f[2]);
			m.areaId = f[3];
			m.shopOpen = Integer.parseInt(f[4]);
			s.newStudy(m, f[5]);
		}
		for (String[] f : Store.seed("social_books.txt"))
			s.addToStudy(s.studyOf(s.byUsername(f[0]).uid).studyId, s.books.get(Store.key("1", f[1])), f[2], null);
		for (String[] f : Store.seed("social_follows.txt")) {
			Follow follow = new Follow();
			follow.follower = s.studyOf(s.byUsername(f[0]).uid).studyId;
			follow.followee = s.studyOf(s.byUsername(f[1]).uid).studyId;
			s.follows.add(follow);
		}
		for (String[] f : Store.seed("social_sale_items.txt")) {
			SaleItem item = new SaleItem();
			item.itemId = s.newId();
			item.uid = s.byUsername(f[0]).uid;
			item.bookName = f[1];
			item.author = f[2];
			item.press = f[3];
			item.isbn = f[4];
			item.price = f[5];
			item.number = f[6];
			item.quality = f[7];
			item.catId = f[8];
			item.introduction = f[9];
			item.image = s.image("cover.png");
			item.certifyStatus = "1";
			item.at = s.now();
			s.saleItems.put(item.itemId, item);
		}
	}
}
