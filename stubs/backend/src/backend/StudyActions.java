// Part of the backend stand-in: the actions of the study tab: the study screen, shelves, search in a study, follows,
// categories of a study.
package backend;

import backend.Backend.Fail;
import backend.Store.Book;
import backend.Store.CustomCategory;
import backend.Store.Follow;
import backend.Store.Member;
import backend.Store.Message;
import backend.Store.Node;
import backend.Store.Study;
import backend.Store.StudyBook;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class StudyActions {

	static void register(Backend b) {
		final Store s = b.store;

		// ADD_TO_STUDY: booksInfo is a JSON array of {archiveId, bookFrom, bookId, catId, studyId}; answers the ids
		// really added (a book already in the study is left out)
		b.on("study", "addHadBooks", r -> {
			Study study = r.study();
			JSONArray added = new JSONArray();
			JSONArray books = JSON.parseArray(r.p("booksInfo", "[]"));
			for (int i = 0; i < books.size(); i++) {
				JSONObject info = books.getJSONObject(i);
				Book book = s.books.get(Store.key(info.getString("bookFrom"), info.getString("bookId")));
				if (book == null)
					throw new Fail(10003, "没有找到图书");
				if (s.addToStudy(study.studyId, book, info.getString("archiveId"), info.getString("catId")) != null)
					added.add(book.bookId);
			}
			JSONObject j = new JSONObject();
			j.put("bookIds", added);
			return j;
		});

		// STUDY_ARCHIVE: the counts of archives 1-4 among the books the viewer may see
		b.on("study", "getArchive", r -> {
			Study study = viewed(s, r);
			List<StudyBook> books = s.booksOf(study.studyId, owner(r, study));
			JSONObject j = new JSONObject();
			for (String archive : new String[] { "1", "2", "3", "4" }) {
				int n = 0;
				for (StudyBook sb : books)
					if (sb.archives.contains(archive))
						n++;
				j.put(archive, String.valueOf(n));
			}
			return j;
		});

		// STUDY_CATEGORY: one entry per category holding visible books, the category of the newest book first
		b.on("study", "catsList", r -> {
			Study study = viewed(s, r);
			Map<String, List<StudyBook>> byCat = new LinkedHashMap<String, List<StudyBook>>();
			for (StudyBook sb : s.booksOf(study.studyId, owner(r, study)))
				byCat.computeIfAbsent(sb.catId, k -> new ArrayList<StudyBook>()).add(sb);
			if (byCat.isEmpty())
				throw new Fail(10007, "书房里还没有分类的图书");
			JSONArray cats = new JSONArray();
			for (Map.Entry<String, List<StudyBook>> e : byCat.entrySet()) {
				StringBuilder names = new StringBuilder();
				for (StudyBook sb : e.getValue().subList(0, Math.min(3, e.getValue().size())))
					names.append('《').append(sb.book.bookName).append('》');
				JSONObject c = new JSONObject(true);
				c.put("catId", e.getKey());
				c.put("catName", s.catName(e.getKey()));
				c.put("count", e.getValue().size());
				c.put("bookNames", names.toString());
				c.put("image", e.getValue().get(0).book.image);
				cats.add(c);
			}
			JSONObject j = new JSONObject();
			j.put("cats", cats);
			return j;
		});

		// STUDY_ARCHIVE_SALE: the number of the owner's sale items the viewer may see
		b.on("tan", "getItemCount", r -> {
			Member me = r.member();
			Member seller = s.members.get(r.p("uid", me.uid));
			if (seller == null)
				throw new Fail(10001, "用户不存在");
			return num(s.saleItemsOf(seller.uid, seller == me).size());
		});

		// FANS_NUM: the studies following the study
		b.on("user", "getFansNum", r -> num(s.fansOf(viewed(s, r).studyId).size()));

		// STUDY_UNREAD_MSG_NUM: the unread messages the member received
		b.on("message", "getUnReadMsgNum", r -> {
			String uid = r.p("uid", r.member().uid);
			int n = 0;
			for (Message m : s.messages)
				if (uid.equals(m.receiver) && !m.read)
					n++;
			return num(n);
		});

		// IS_MY_FRIEND, STUDY_ADD_ATTENTION, STUDY_CANCLE_ATTATION: the token's study follows studyId
		b.on("user", "isMyFriend", r -> {
			Study me = r.study();
			JSONObject j = new JSONObject();
			j.put("isMyFriend", s.follows(me.studyId, viewed(s, r).studyId) ? "1" : "0");
			return j;
		});
		b.on("user", "addFriend", r -> {
			Study me = r.study();
			Study other = viewed(s, r);
			if (other == me)
				throw new Fail(10001, "不能关注自己的书房");
			if (!s.follows(me.studyId, other.studyId)) {
				Follow f = new Follow();
				f.follower = me.studyId;
				f.followee = other.studyId;
				s.follows.add(f);
			}
			return null;
		});
		b.on("user", "delFriend", r -> {
			Study me = r.study();
			Study other = viewed(s, r);
			s.follows.removeIf(f -> f.follower.equals(me.studyId) && f.followee.equals(other.studyId));
			return null;
		});

		// ARCHIVE and CATEGORY: a page of the shelf, newest first; past the end "没有找到图书"
		b.on("study", "listByArc", r -> shelf(s, r, sb -> sb.archives.contains(r.p("archiveId", ""))));
		b.on("study", "listByCat", r -> shelf(s, r, sb -> sb.catId.equals(r.p("catId", ""))));

		// CHANGE_ARCHIVE: replaces the book's archive set
		b.on("study", "modifyBookArc", r -> {
			StudyBook sb = own(s, r);
			List<String> archives = new ArrayList<String>();
			for (String a : r.p("archiveIds", "").split(","))
				if (a.trim().matches("[1-5]"))
					archives.add(a.trim());
			if (archives.isEmpty())
				throw new Fail(10001, "请选择图书状态");
			sb.archives.clear();
			sb.archives.addAll(archives);
			JSONObject j = new JSONObject();
			j.put("archiveIds", String.join(",", sb.archives));
			return j;
		});

		// CHANGE_CATEGORY: moves the book to a root category or one of the study's own
		b.on("study", "modifyBookCat", r -> {
			StudyBook sb = own(s, r);
			String toCatId = r.p("toCatId", "");
			if (!s.isStudyCategory(sb.studyId, toCatId))
				throw new Fail(10001, "没有这个分类");
			sb.catId = toCatId;
			JSONObject j = new JSONObject();
			j.put("catId", toCatId);
			return j;
		});

		// DELETE_BOOK
		b.on("study", "delBook", r -> {
			s.studyBooks.remove(own(s, r));
			return null;
		});

		// STUDY_SEARCH: the visible books whose name, author, press or ISBN hold the key; an empty page past the end
		b.on("search", "searchMyBooks", r -> {
			Study study = viewed(s, r);
			String key = r.p("key", "").trim();
			List<StudyBook> found = new ArrayList<StudyBook>();
			for (StudyBook sb : s.booksOf(study.studyId, owner(r, study)))
				if (sb.book.bookName.contains(key) || sb.book.author.contains(key) || sb.book.press.contains(key)
						|| sb.book.isbn.contains(key))
					found.add(sb);
			JSONObject j = new JSONObject();
			j.put("books", page(s, r, found));
			return j;
		});

		// QUERY_ROOT_CATEGORY and FETCH_TOP_CATEGORY: the trade tree's level-1 categories
		b.on("tan", "getTopCategory", r -> {
			r.member();
			JSONArray categorys = new JSONArray();
			for (Node n : s.categories.values())
				if ("1".equals(n.level)) {
					JSONObject c = new JSONObject(true);
					c.put("catId", n.id);
					c.put("catName", n.name);
					c.put("level", n.level);
					c.put("hasLeaf", n.hasLeaf);
					categorys.add(c);
				}
			JSONObject j = new JSONObject();
			j.put("categorys", categorys);
			return j;
		});

		// QUERY_CUSTOM_CATEGORY and FETCH_CUSTOM_CATEGORY: the study's own categories
		b.on("study", "listCats", r -> {
			Study study = viewed(s, r);
			JSONArray custom = new JSONArray();
			for (CustomCategory c : s.customCategories.values())
				if (c.studyId.equals(study.studyId)) {
					JSONObject j = new JSONObject(true);
					j.put("catId", c.catId);
					j.put("catName", c.catName);
					custom.add(j);
				}
			JSONObject j = new JSONObject();
			j.put("custom", custom);
			return j;
		});
	}

	/** The study the request names (studyId), the token's own without one; authenticates the token. */
	private static Study viewed(Store s, Request r) {
		Study mine = r.study();
		Study study = s.studies.get(r.p("studyId", mine.studyId));
		if (study == null)
			throw new Fail(10001, "书房不存在");
		return study;
	}

	private static boolean owner(Request r, Study study) {
		return r.study() == study;
	}

	/** The book (bookFrom, bookId) of the token's own study. */
	private static StudyBook own(Store s, Request r) {
		StudyBook sb = s.findStudyBook(r.study().studyId, r.p("bookFrom", ""), r.p("bookId", ""));
		if (sb == null)
			throw new Fail(10004, "没有找到图书");
		return sb;
	}

	private static JSONObject shelf(Store s, Request r, Predicate<StudyBook> on) {
		Study study = viewed(s, r);
		List<StudyBook> books = new ArrayList<StudyBook>();
		for (StudyBook sb : s.booksOf(study.studyId, owner(r, study)))
			if (on.test(sb))
				books.add(sb);
		JSONArray page = page(s, r, books);
		if (page.isEmpty())
			throw new Fail(10003, "没有找到图书");
		JSONObject j = new JSONObject();
		j.put("books", page);
		return j;
	}

	/** Page pageNum (1-based) of pageSize books. */
	private static JSONArray page(Store s, Request r, List<StudyBook> books) {
		JSONArray page = new JSONArray();
		for (StudyBook sb : r.page(books, 30))
			page.add(s.bookJson(sb));
		return page;
	}

	private static JSONObject num(int n) {
		JSONObject j = new JSONObject();
		j.put("num", String.valueOf(n));
		return j;
	}
}
