/*
 * Serializable holder of a request path, fixed at construction, and a mutable header map that
 * callers fill through getHeaders.
 */
package app.backup;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The path and headers of a queued task's request.
 */
public class FetchRequest implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String path;
	private final Map<String, String> headers = new HashMap<String, String>();

	public FetchRequest(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}
}
