/*
 * Holds a response code and a content string, both final and set once by the constructor.
 */
package app.backup;

/**
 * A fetched page's response code and content.
 */
public class PageResponse {

	private final int responseCode;
	private final String content;

	public PageResponse(int responseCode, String content) {
		this.responseCode = responseCode;
		this.content = content;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getContent() {
		return content;
	}
}
