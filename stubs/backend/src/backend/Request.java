// Part of the backend stand-in: one request's merged parameters (query, form or multipart) and uploaded files.
package backend;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Request {

	public final Map<String, String> params = new HashMap<String, String>();
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Store store;

	Request(Store store) {
		this.store = store;
	}

	public String p(String key) {
		return params.get(key);
	}

	public String p(String key, String defaultValue) {
		String value = params.get(key);
		return value == null ? defaultValue : value;
	}

	/** The rows of page pageNum (1-based) of pageSize rows; empty past the end. */
	public <T> List<T> page(List<T> rows, int defaultSize) {
		int size = Integer.parseInt(p("pageSize", String.valueOf(defaultSize)));
		int from = Math.max(0, (Integer.parseInt(p("pageNum", "1")) - 1) * size);
		return rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
	}

	/** The member whose live token the request carries; code 20001 for a missing, unknown or superseded token. */
	public Store.Member member() {
		Store.Member m = store.byToken(p("token"));
		if (m == null)
			throw new Backend.Fail(20001, "账号在别处登录，请您重新登录！");
		return m;
	}

	/** The token's own study. */
	public Store.Study study() {
		return store.studyOf(member().uid);
	}
}
