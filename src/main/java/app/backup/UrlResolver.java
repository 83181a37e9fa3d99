/*
 * Trims the link, then resolves it against the base page URL with java.net.URL, throwing when
 * malformed.
 */
package app.backup;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 相对URL转绝对URL
 */
public final class UrlResolver {

	private UrlResolver() {
	}

	/** 以页面地址为基准解析链接 */
	public static String resolve(URL base, String link)
			throws MalformedURLException {
		return new URL(base, link.trim()).toString();
	}
}
