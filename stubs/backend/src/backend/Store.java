// Part of the backend stand-in: the server's state in memory, seeded from the plain files in stubs/backend/data.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

	public static class Member {
		public String uid, username, password, nickname, photo, gender = "n", mobile = "", email = "", areaId = "0";
		public String userFrom = "0", tuid, token;
		public int shopOpen;
	}

	public static class Study {
		public String studyId, uid, studyName, backCover;
	}

	/** A catalogue book (bookFrom "1") or a book made by hand (bookFrom "3"). */
	public static class Book {
		public String bookId, bookFrom, isbn = "", bookName, author = "", press = "", pubDate = "", catId, image;
		public String introduction = "", certifyStatus = "1";
	}

	/** A book in a study: its archives (1 私存 .. 5 出售), category and comment. */
	public static class StudyBook {
		public String studyId, catId, comment = "";
		public Book book;
		public LinkedHashSet<String> archives = new LinkedHashSet<String>();
		public long addedAt;
	}

	/** An area or a trade category: id, name, parent, level, hasLeaf. */
	public static class Node {
		public String id, name, parentId, level;
		public int hasLeaf;
	}

	/** followerStudyId follows followeeStudyId. */
	public static class Follow {
		public String follower, followee;
	}

	/** A book on a member's stall (API bookId = itemId). */
	public static class SaleItem {
		public String itemId, uid, bookName, author = "", press = "", pubDate = "", isbn = "", binding = "", price, number,
				quality, catId, image, introduction = "", certifyStatus = "0";
		public long at;
	}

	public static class CustomCategory {
		public String catId, studyId, catName;
	}

	public static class Message {
		public String messageId, sender, receiver, senderNickname, receiverNickname, content, sendTime;
		public boolean read;
		public long at;
	}

	/** A check code sent by SMS, or a binding mail's code. */
	public static class Code {
		public String id, uid, target, code;
		public boolean verified;
	}

	public static class ImportTask {
		public int taskStatus, loadNum;
		public String finishTime;
	}

	public static class Feedback {
		public String uid, version, text;
	}

	public final String base;
	public final Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();
	public final Map<String, Member> members = new LinkedHashMap<String, Member>();
	public final Map<String, Study> studies = new LinkedHashMap<String, Study>();
	public final Map<String, Book> books = new LinkedHashMap<String, Book>();
	public final List<StudyBook> studyBooks = new ArrayList<StudyBook>();
	public final Map<String, Node> areas = new LinkedHashMap<String, Node>();
	public final Map<String, Node> categories = new LinkedHashMap<String, Node>();
	public final List<Follow> follows = new ArrayList<Follow>();
	public final Map<String, SaleItem> saleItems = new LinkedHashMap<String, SaleItem>();
	public final Map<String, CustomCategory> customCategories = new LinkedHashMap<String, CustomCategory>();
	public final List<Message> messages = new ArrayList<Message>();
	public final Map<String, Code> codes = new LinkedHashMap<String, Code>();
	/** Import tasks by studyId. */
	public final Map<String, ImportTask> imports = new LinkedHashMap<String, ImportTask>();
	public final List<Feedback> feedback = new ArrayList<Feedback>();
	/** What the real server would send by SMS or mail. */
	public final List<String> outbox = new ArrayList<String>();
	private int nextId = 1;
	private long clock;

	Store(String base) throws IOException {
		this.base = base;
		for (String name : new String[] { "portrait.png", "background.png", "cover.png" })
			images.put(name, Backend.readAll(resource(name)));
		for (String[] f : seed("areas.txt"))
			areas.put(f[0], node(f));
		for (String[] f : seed("categories.txt"))
			categories.put(f[0], node(f));
		for (String[] f : seed("catalogue.txt")) {
			Book b = new Book();
			b.bookFrom = "1";
			b.bookId = f[0];
			b.isbn = f[1];
			b.bookName = f[2];
			b.author = f[3];
			b.press = f[4];
			b.pubDate = f[5];
			b.catId = f[6];
			b.introduction = f[7];
			b.image = image("cover.png");
			books.put(key("1", b.bookId), b);
		}
	}

	private static InputStream resource(String name) {
		return Store.class.getResourceAsStream("/backend/" + name);
	}

	/** Lines of a seed file split on '|', comments (#) and blank lines left out. */
	static List<String[]> seed(String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		BufferedReader in = new BufferedReader(new InputStreamReader(resource(name), StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;)
			if (!line.trim().isEmpty() && !line.startsWith("#"))
				rows.add(line.split("\\|", -1));
		in.close();
		return rows;
	}

	private static Node node(String[] f) {
		Node n = new Node();
		n.id = f[0];
		n.name = f[1];
		n.parentId = f[2];
		n.level = f[3];
		n.hasLeaf = Integer.parseInt(f[4]);
		return n;
	}

	public static String key(String bookFrom, String bookId) {
		return bookFrom + ":" + bookId;
	}

	/** Sends what the real server would send by SMS or mail: into the outbox, printed. */
	public void send(String text) {
		outbox.add(text);
		System.out.println("backend outbox: " + text);
	}

	/** Keeps an uploaded image under a new name and returns its absolute URL. */
	public String upload(String prefix, byte[] image) {
		String name = prefix + "-" + newId() + ".jpg";
		images.put(name, image);
		return image(name);
	}

	/** The children of a node of the area or category tree as the app reads them: id, name, level, hasLeaf. */
	public JSONArray children(Map<String, Node> tree, String parentId) {
		JSONArray children = new JSONArray();
		for (Node n : tree.values())
			if (n.parentId.equals(parentId)) {
				JSONObject j = new JSONObject(true);
				j.put("id", n.id);
				j.put("name", n.name);
				j.put("level", n.level);
				j.put("hasLeaf", n.hasLeaf);
				children.add(j);
			}
		return children;
	}

	public String image(String name) {
		return base + "/img/" + name;
	}

	public String newId() {
		return String.valueOf(nextId++);
	}

	/** A strictly increasing time, so that "newest first" is well defined. */
	public long now() {
		clock = Math.max(clock + 1, System.currentTimeMillis());
		return clock;
	}

	// ---------------------------------------------------------------- members and studies

	public Member newMember(String username, String password, String nickname) {
		Member m = new Member();
		m.uid = String.valueOf(10000 + members.size() + 1);
		m.username = username;
		m.password = password;
		m.nickname = nickname;
		m.photo = image("portrait.png");
		members.put(m.uid, m);
		return m;
	}

	public Study newStudy(Member m, String studyName) {
		Study s = new Study();
		s.studyId = String.valueOf(50000 + studies.size() + 1);
		s.uid = m.uid;
		s.studyName = studyName;
		s.backCover = image("background.png");
		studies.put(s.studyId, s);
		return s;
	}

	/** Each login issues a new token; the member's older token stops working. */
	public String login(Member m) {
		m.token = UUID.randomUUID().toString().replace("-", "");
		return m.token;
	}

	public Member byToken(String token) {
		if (token == null)
			return null;
		for (Member m : members.values())
			if (token.equals(m.token))
				return m;
		return null;
	}

	public Member byUsername(String username) {
		for (Member m : members.values())
			if (m.username.equals(username))
				return m;
		return null;
	}

	public Study studyOf(String uid) {
		for (Study s : studies.values())
			if (s.uid.equals(uid))
				return s;
		return null;
	}

	/** "Province City" for the member's area, "" without one. */
	public String areaName(String areaId) {
		Node area = areas.get(areaId);
		if (area == null)
			return "";
		Node parent = areas.get(area.parentId);
		return parent == null ? area.name : parent.name + " " + area.name;
	}

	/** The cover of the study's latest book, "" when it has none. */
	public String cover(Study s) {
		StudyBook latest = null;
		for (StudyBook sb : studyBooks)
			if (sb.studyId.equals(s.studyId) && (latest == null || sb.addedAt > latest.addedAt))
				latest = sb;
		return latest == null ? "" : latest.book.image;
	}

	public JSONObject memberJson(Member m, boolean own) {
		JSONObject j = new JSONObject(true);
		j.put("uid", m.uid);
		if (own)
			j.put("token", m.token);
		j.put("nickname", m.nickname);
		j.put("photo", m.photo);
		j.put("mobile", m.mobile);
		j.put("email", m.email);
		j.put("area", areaName(m.areaId));
		j.put("areaId", m.areaId);
		return j;
	}

	public JSONObject studyJson(Study s) {
		JSONObject j = new JSONObject(true);
		j.put("studyId", s.studyId);
		j.put("uid", s.uid);
		j.put("studyName", s.studyName);
		j.put("backCover", s.backCover);
		j.put("cover", cover(s));
		return j;
	}

	/** UserInfoResult's payload: the member and the member's study. */
	public JSONObject userInfo(Member m, boolean own) {
		JSONObject j = new JSONObject(true);
		j.put("member", memberJson(m, own));
		j.put("study", studyJson(studyOf(m.uid)));
		return j;
	}
	// ---------------------------------------------------------------- books in studies

	/** The name of a trade category or of a custom category, "" when unknown. */
	public String catName(String catId) {
		Node trade = categories.get(catId);
		if (trade != null)
			return trade.name;
		CustomCategory custom = customCategories.get(catId);
		return custom == null ? "" : custom.catName;
	}

	/** A category a book of the study may be filed under: a root trade category or one of its own. */
	public boolean isStudyCategory(String studyId, String catId) {
		Node trade = categories.get(catId);
		if (trade != null)
			return "1".equals(trade.level);
		CustomCategory custom = customCategories.get(catId);
		return custom != null && custom.studyId.equals(studyId);
	}

	/** The root trade category above a trade category (a book's default category in a study). */
	public String rootCategory(String catId) {
		Node n = categories.get(catId);
		while (n != null && !"1".equals(n.level))
			n = categories.get(n.parentId);
		return n == null ? "43000000000000000" : n.id;
	}

	public StudyBook findStudyBook(String studyId, String bookFrom, String bookId) {
		for (StudyBook sb : studyBooks)
			if (sb.studyId.equals(studyId) && sb.book.bookFrom.equals(bookFrom) && sb.book.bookId.equals(bookId))
				return sb;
		return null;
	}

	/** Puts a book into a study; null when it is there already. */
	public StudyBook addToStudy(String studyId, Book book, String archives, String catId) {
		if (findStudyBook(studyId, book.bookFrom, book.bookId) != null)
			return null;
		StudyBook sb = new StudyBook();
		sb.studyId = studyId;
		sb.book = book;
		sb.catId = catId != null && isStudyCategory(studyId, catId) ? catId : rootCategory(book.catId);
		for (String a : archives.split(","))
			if (!a.trim().isEmpty())
				sb.archives.add(a.trim());
		sb.addedAt = now();
		studyBooks.add(sb);
		return sb;
	}

	/** The study's books a viewer may see (private ones only for the owner), newest first. */
	public List<StudyBook> booksOf(String studyId, boolean owner) {
		List<StudyBook> list = new ArrayList<StudyBook>();
		for (StudyBook sb : studyBooks)
			if (sb.studyId.equals(studyId) && (owner || !sb.archives.contains("1")))
				list.add(sb);
		list.sort((a, b) -> Long.compare(b.addedAt, a.addedAt));
		return list;
	}

	/** A book as the app reads it: the book's own fields with the study's category, archives and comment. */
	public JSONObject bookJson(StudyBook sb) {
		JSONObject j = bookJson(sb.book);
		j.put("catId", sb.catId);
		j.put("catName", catName(sb.catId));
		j.put("archiveIds", String.join(",", sb.archives));
		j.put("comment", sb.comment);
		return j;
	}

	public JSONObject bookJson(Book b) {
		JSONObject j = new JSONObject(true);
		j.put("bookId", b.bookId);
		j.put("bookFrom", b.bookFrom);
		j.put("catId", b.catId);
		j.put("catName", catName(b.catId));
		j.put("isbn", b.isbn);
		j.put("bookName", b.bookName);
		j.put("author", b.author);
		j.put("press", b.press);
		j.put("pubDate", b.pubDate);
		j.put("image", b.image);
		j.put("normalImg", b.image);
		j.put("contentIntroduction", b.introduction);
		j.put("certifyStatus", b.certifyStatus);
		return j;
	}

	// ---------------------------------------------------------------- stall

	/** The member's sale items a viewer may see: all for the owner; for others, certified ones of an open stall. */
	public List<SaleItem> saleItemsOf(String uid, boolean owner) {
		List<SaleItem> list = new ArrayList<SaleItem>();
		Member seller = members.get(uid);
		for (SaleItem item : saleItems.values())
			if (item.uid.equals(uid) && (owner || seller.shopOpen == 1 && "1".equals(item.certifyStatus)))
				list.add(item);
		list.sort((a, b) -> Long.compare(b.at, a.at));
		return list;
	}

	public JSONObject saleItemJson(SaleItem item) {
		JSONObject j = new JSONObject(true);
		j.put("bookId", item.itemId);
		j.put("bookFrom", "1");
		j.put("catId", item.catId);
		j.put("catName", catName(item.catId));
		j.put("isbn", item.isbn);
		j.put("bookName", item.bookName);
		j.put("author", item.author);
		j.put("press", item.press);
		j.put("pubDate", item.pubDate);
		j.put("image", item.image);
		j.put("normalImg", item.image);
		j.put("price", item.price);
		j.put("number", item.number);
		j.put("quality", item.quality);
		j.put("contentIntroduction", item.introduction);
		j.put("certifyStatus", item.certifyStatus);
		j.put("url", base + "/item/" + item.itemId);
		return j;
	}

	// ---------------------------------------------------------------- follows

	public boolean follows(String followerStudyId, String followeeStudyId) {
		for (Follow f : follows)
			if (f.follower.equals(followerStudyId) && f.followee.equals(followeeStudyId))
				return true;
		return false;
	}

	/** The studies following the study (its fans), newest first. */
	public List<Study> fansOf(String studyId) {
		List<Study> list = new ArrayList<Study>();
		for (int i = follows.size() - 1; i >= 0; i--)
			if (follows.get(i).followee.equals(studyId))
				list.add(studies.get(follows.get(i).follower));
		return list;
	}

	/** The studies the study follows, newest first. */
	public List<Study> friendsOf(String studyId) {
		List<Study> list = new ArrayList<Study>();
		for (int i = follows.size() - 1; i >= 0; i--)
			if (follows.get(i).follower.equals(studyId))
				list.add(studies.get(follows.get(i).followee));
		return list;
	}
}
