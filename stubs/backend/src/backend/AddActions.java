// Part of the backend stand-in: the actions of the add tab: ISBN and typed search, adding to a study, the manual book upload.
package backend;

import backend.Backend.Fail;
import backend.Store.Book;
import backend.Store.Study;
import backend.Store.StudyBook;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class AddActions {

	static void register(Backend b) {
		final Store s = b.store;

		// NEW_ISBN_SEARCH: the catalogue book of a scanned ISBN, isExist "1" when it is in the token's study already;
		// code 10003 when the catalogue has no such ISBN
		b.on("study", "isbnSearchBook", r -> {
			Study study = r.study();
			String isbn = r.p("isbn", "").trim();
			for (Book book : s.books.values())
				if ("1".equals(book.bookFrom) && book.isbn.equals(isbn)) {
					JSONObject j = new JSONObject();
					j.put("isExist", s.findStudyBook(study.studyId, "1", book.bookId) == null ? "0" : "1");
					j.put("book", s.bookJson(book));
					return j;
				}
			throw new Fail(10003, "没有找到该ISBN的图书");
		});

		// INPUT_SEARCH: catalogue books whose title, author, press or ISBN contains the key, one page of them;
		// status 0 when nothing matches
		b.on("study", "searchBook", r -> {
			r.member();
			String key = r.p("key", "").trim();
			List<Book> found = new ArrayList<Book>();
			for (Book book : s.books.values())
				if ("1".equals(book.bookFrom) && (book.bookName.contains(key) || book.author.contains(key)
						|| book.press.contains(key) || book.isbn.contains(key)))
					found.add(book);
			List<Book> page = r.page(found, 60);
			if (page.isEmpty())
				throw new Fail(10003, "没有找到图书");
			JSONArray books = new JSONArray();
			for (Book book : page)
				books.add(s.bookJson(book));
			JSONObject j = new JSONObject();
			j.put("books", books);
			return j;
		});

		// the manual book upload (multipart): token, bookInfo (ManualAddBook) and the cover image; makes a hand book
		// (bookFrom "3", pending review) in the token's study and stores its cover under a new name
		b.on("study", "addNewBook", r -> {
			Study study = r.study();
			JSONObject info = JSON.parseObject(r.p("bookInfo", "{}"));
			Book book = new Book();
			book.bookFrom = "3";
			book.bookId = "h" + s.newId();
			book.bookName = info.getString("bookName");
			book.author = info.getString("author");
			book.press = info.getString("press");
			book.pubDate = info.getString("pubDate");
			book.isbn = info.getString("isbn");
			book.catId = info.getString("catId");
			book.introduction = info.getString("contentIntroduction");
			book.certifyStatus = "0";
			book.image = r.files.containsKey("image") ? s.upload("hand-" + book.bookId, r.files.get("image"))
					: s.image("cover.png");
			s.books.put(Store.key(book.bookFrom, book.bookId), book);
			StudyBook sb = s.addToStudy(study.studyId, book, info.getString("archiveIds"), book.catId);
			sb.comment = info.getString("comment");
			JSONObject bookInfo = new JSONObject(true);
			bookInfo.put("bookId", book.bookId);
			bookInfo.put("image", book.image);
			bookInfo.put("normalImg", book.image);
			JSONObject j = new JSONObject();
			j.put("bookInfo", bookInfo);
			return j;
		});
	}
}
