// Part of the backend stand-in: the actions of issue 6: the study screen, shelves, search in a study, follows,
// categories of a study.
package backend;

import backend.Backend.Fail;
import backend.Store.Book;
import backend.Store.Study;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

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
	}
}
