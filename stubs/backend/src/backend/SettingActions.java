// Part of the backend stand-in: the actions of the settings screen: study name, area, feedback, importing bought books, the portrait upload.
package backend;

import backend.Backend.Fail;
import backend.Store.Book;
import backend.Store.Feedback;
import backend.Store.ImportTask;
import backend.Store.Member;
import backend.Store.Study;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

class SettingActions {

	/** How long an import runs: meanwhile IMPORT_STATE reports it queued and IMPORT_BOOKS answers 10009. */
	static final long IMPORT_MILLIS = 1500;

	static void register(Backend b) {
		final Store s = b.store;
		// when each study's running import finishes
		final Map<String, Long> importDue = new HashMap<String, Long>();

		// MODIFY_STUDY_NAME
		b.on("study", "renameStudy", r -> {
			Study study = r.study();
			String name = r.p("studyName", "").trim();
			if (name.isEmpty())
				throw new Fail(10001, "请输入书房名");
			study.studyName = name;
			return null;
		});

		// UPDATE_AREA_REQUEST: the member's area is a city (or province) of the seed
		b.on("user", "updateUserArea", r -> {
			Member me = r.member();
			if (!s.areas.containsKey(r.p("areaId", "")))
				throw new Fail(10001, "地区不存在");
			me.areaId = r.p("areaId");
			return null;
		});

		// FEEDBACK
		b.on("index", "feedback", r -> {
			Feedback f = new Feedback();
			f.uid = r.member().uid;
			f.version = r.p("version", "");
			f.text = r.p("feedback", "").trim();
			if (f.text.isEmpty())
				throw new Fail(10001, "请输入反馈内容");
			s.feedback.add(f);
			return null;
		});

		// IMPORT_STATE: 10005 before the first import; taskStatus 0 while one runs, 2 with its count and time after
		b.on("tan", "getLoadStatus", r -> {
			Study study = r.study();
			ImportTask task = s.imports.get(study.studyId);
			if (task == null)
				throw new Fail(10005, "您还没有导入书店已购图书");
			finishIfDue(task, importDue.get(study.studyId));
			JSONObject j = new JSONObject();
			j.put("taskStatus", task.taskStatus);
			j.put("loadNum", task.loadNum);
			j.put("finishTime", task.finishTime);
			return j;
		});

		// IMPORT_BOOKS: the member's bookstore purchases go into the study (collection, default category), those
		// already there are skipped; the task runs for IMPORT_MILLIS
		b.on("tan", "loadBooks", r -> {
			Member me = r.member();
			Study study = r.study();
			ImportTask task = s.imports.get(study.studyId);
			if (task != null)
				finishIfDue(task, importDue.get(study.studyId));
			if (task != null && task.taskStatus != 2)
				throw new Fail(10009, "正在导入，请稍后");
			if (task == null) {
				task = new ImportTask();
				s.imports.put(study.studyId, task);
			}
			int added = 0;
			for (String[] p : seed("purchases.txt"))
				if (p[0].equals(me.username)) {
					Book book = s.books.get(Store.key("1", p[1]));
					if (s.addToStudy(study.studyId, book, "2", null) != null)
						added++;
				}
			task.taskStatus = 0;
			task.loadNum = added;
			importDue.put(study.studyId, System.currentTimeMillis() + IMPORT_MILLIS);
			return null;
		});

		// the portrait upload (multipart token, uid, image): stored and served as the member's photo
		b.on("user", "updateUserPhoto", r -> {
			Member me = r.member();
			byte[] image = r.files.get("image");
			if (image == null || image.length == 0)
				throw new Fail(10001, "请选择头像图片");
			me.photo = s.upload("portrait-" + me.uid, image);
			JSONObject j = new JSONObject();
			j.put("photo", me.photo);
			return j;
		});
	}

	/** A running import is done once its time is up: status 2, finished then (unix seconds). */
	private static void finishIfDue(ImportTask task, Long due) {
		if (task.taskStatus != 2 && due != null && System.currentTimeMillis() >= due) {
			task.taskStatus = 2;
			task.finishTime = String.valueOf(due / 1000);
		}
	}

	private static java.util.List<String[]> seed(String name) {
		try {
			return Store.seed(name);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
