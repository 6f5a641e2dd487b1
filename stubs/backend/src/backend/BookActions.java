// Part of the backend stand-in: the actions of the book screens: book details and editing, the stall (tan) and its categories.
package backend;

import backend.Backend.Fail;
import backend.Store.Book;
import backend.Store.Member;
import backend.Store.SaleItem;
import backend.Store.Study;
import backend.Store.StudyBook;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;

class BookActions {

	static void register(Backend b) {
		final Store s = b.store;

		// BOOK_DETIALS and MOCK_BOOK_DETIALS: the book (bookFrom, bookId) of the study studyId, whatever catId says;
		// 10004 when that study does not hold it (or holds it privately and the asker is not the owner)
		b.on("study", "bookDetail", r -> {
			Study mine = r.study();
			StudyBook sb = s.findStudyBook(r.p("studyId", mine.studyId), r.p("bookFrom", ""), r.p("bookId", ""));
			if (sb == null || sb.archives.contains("1") && !sb.studyId.equals(mine.studyId))
				throw new Fail(10004, "没有找到图书");
			JSONObject book = s.bookJson(sb);
			// an empty comment or introduction is left out: the app shows "暂无" for them
			if (sb.comment.isEmpty())
				book.remove("comment");
			if (sb.book.introduction.isEmpty())
				book.remove("contentIntroduction");
			JSONObject j = new JSONObject();
			j.put("book", book);
			return j;
		});

		// ADD_BOOK_TO_MY_STUDY: another study's book into the token's study, in archiveId (藏书 "2")
		b.on("study", "addOtherBookToMy", r -> {
			Study mine = r.study();
			Book book = s.books.get(Store.key(r.p("bookFrom", ""), r.p("bookId", "")));
			if (book == null)
				throw new Fail(10004, "没有找到图书");
			StudyBook sb = s.addToStudy(mine.studyId, book, r.p("archiveId", "2"), r.p("catId"));
			if (sb == null)
				throw new Fail(10001, "已添加");
			JSONObject j = new JSONObject();
			j.put("book", s.bookJson(sb));
			return j;
		});

		// CHANGE_COMMENT: the comment of a book of the token's study
		b.on("study", "updateComment", r -> {
			StudyBook sb = s.findStudyBook(r.study().studyId, r.p("bookFrom", ""), r.p("bookId", ""));
			if (sb == null)
				throw new Fail(10004, "没有找到图书");
			sb.comment = r.p("comment", "");
			return null;
		});

		// OPEN_SHOP: needs a bound mobile or email and an area
		b.on("tan", "openUpTan", r -> {
			Member me = r.member();
			if (me.mobile.isEmpty() && me.email.isEmpty() || "0".equals(me.areaId))
				throw new Fail(10001, "请绑定邮箱或手机并完善地区信息");
			me.shopOpen = 1;
			JSONObject j = new JSONObject();
			j.put("isOpen", 1);
			return j;
		});

		// CLOSE_SHOP: the member's sale items disappear for others while closed
		b.on("tan", "closeTan", r -> {
			r.member().shopOpen = 0;
			return null;
		});

		// ADD_TO_TAN: bookInfo (JSON of the app's BookInfo) becomes a sale item awaiting review
		b.on("tan", "addBook", r -> {
			Member me = r.member();
			if (me.shopOpen != 1)
				throw new Fail(10001, "请在设置里开通书摊功能");
			JSONObject info = JSON.parseObject(r.p("bookInfo", "{}"));
			SaleItem item = new SaleItem();
			item.price = required(info.getString("price"), "请输入价格");
			item.number = required(info.getString("number"), "请输入数量");
			item.quality = required(info.getString("quality"), "请选择品相");
			item.catId = required(info.getString("catId"), "请选择分类");
			if (!s.categories.containsKey(item.catId))
				throw new Fail(10001, "请选择分类");
			item.itemId = s.newId();
			item.uid = me.uid;
			item.bookName = info.getString("bookName");
			item.author = info.getString("author");
			item.press = info.getString("press");
			item.pubDate = info.getString("pubDate");
			item.binding = info.getString("binding");
			item.image = info.getString("image");
			// the book of the seller's study it was put on sale from gives ISBN and introduction
			for (StudyBook sb : s.booksOf(s.studyOf(me.uid).studyId, true))
				if (sb.book.bookName.equals(item.bookName) && sb.book.author.equals(item.author)) {
					item.isbn = sb.book.isbn;
					item.introduction = sb.book.introduction;
					break;
				}
			item.at = s.now();
			s.saleItems.put(item.itemId, item);
			JSONObject j = new JSONObject();
			j.put("bookId", item.itemId);
			return j;
		});

		// STUDY_SALE_DETIALS: one sale item as the asker may see it
		b.on("tan", "getItemInfo", r -> {
			Member me = r.member();
			SaleItem item = s.saleItems.get(r.p("bookId", ""));
			if (item == null || !s.saleItemsOf(item.uid, item.uid.equals(me.uid)).contains(item))
				throw new Fail(10004, "没有找到图书");
			JSONObject j = new JSONObject();
			j.put("bookInfo", s.saleItemJson(item));
			return j;
		});

		// CHANGE_BOOK_FOR_SALE_INFO: price, number, quality and (when chosen) the trade category of my item
		b.on("tan", "changeItemInfo", r -> {
			SaleItem item = ownItem(s, r.member(), r.p("bookId", ""));
			item.price = required(r.p("price"), "请输入价格");
			item.number = required(r.p("number"), "请输入数量");
			item.quality = required(r.p("quality"), "请选择品相");
			if (r.p("catId") != null) {
				if (!s.categories.containsKey(r.p("catId")))
					throw new Fail(10001, "请选择分类");
				item.catId = r.p("catId");
			}
			return null;
		});

		// ARCHIVE_SALE: a page of the uid's sale items, newest first; past the end "没有找到图书" as the shelves answer
		b.on("tan", "getItemList", r -> {
			Member me = r.member();
			String uid = r.p("uid", me.uid);
			if (!s.members.containsKey(uid))
				throw new Fail(10001, "用户不存在");
			List<SaleItem> items = s.saleItemsOf(uid, uid.equals(me.uid));
			JSONArray books = new JSONArray();
			for (SaleItem item : r.page(items, 30))
				books.add(s.saleItemJson(item));
			if (books.isEmpty())
				throw new Fail(10003, "没有找到图书");
			JSONObject j = new JSONObject();
			j.put("books", books);
			return j;
		});

		// DELETE_SALE_BOOK: bookIds, one item id or a comma list, of the token's member
		b.on("tan", "deleteItem", r -> {
			Member me = r.member();
			for (String id : Arrays.asList(r.p("bookIds", "").split(",")))
				s.saleItems.remove(ownItem(s, me, id.trim()).itemId);
			return null;
		});

		// FETCH_CHILD_CATEGORY: the children of the trade category catId (its level is the parent's)
		b.on("tan", "getChildCategory", r -> {
			r.member();
			JSONObject j = new JSONObject();
			j.put("categorys", s.children(s.categories, r.p("catId", "")));
			return j;
		});
	}

	private static String required(String value, String info) {
		if (value == null || value.trim().isEmpty())
			throw new Fail(10001, info);
		return value.trim();
	}

	private static SaleItem ownItem(Store s, Member me, String itemId) {
		SaleItem item = s.saleItems.get(itemId);
		if (item == null || !item.uid.equals(me.uid))
			throw new Fail(10004, "没有找到图书");
		return item;
	}
}
