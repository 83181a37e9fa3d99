/*
 * Resolves a path against a base URL string, and returns the path as-is when the base is null or
 * empty. A malformed URL falls back to concatenation: base "host" with "/a" gives "host/a".
 */
package app.backup;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * URL工具
 */
public final class UrlUtils {

	private UrlUtils() {
	}

	/** 以主机地址为基准解析路径；主机为空时返回路径 */
	public static String resolve(String base, String path) {
		if (base == null || base.isEmpty()) {
			return path;
		}
		try {
			return new URL(new URL(base), path).toString();
		} catch (MalformedURLException e) {
			return base + path;
		}
	}
}
