package app.backup;

import java.net.URI;

import javax.servlet.ServletContext;

/**
 * This application's own address: host (scheme://host:port) and context path.
 */
public class SiteKey {

	private String host = "";
	private String path;

	/** Takes host and path from url when it is set; the path can also come from the container. */
	public SiteKey(String url) {
		if (url != null && !url.trim().isEmpty()) {
			URI uri = URI.create(url.trim());
			// The port is appended only when the URL names one.
			host = uri.getScheme() + "://" + uri.getHost() + (uri.getPort() < 0 ? "" : ":" + uri.getPort());
			// Trailing slashes are cut, so a path of "/" becomes null and init then takes the
			// container's path.
			String p = uri.getPath() == null ? "" : uri.getPath().replaceAll("/+$", "");
			path = p.isEmpty() ? null : p;
		}
	}

	/** Fills the path from the container when the settings gave none. */
	public void init(ServletContext sc) {
		if (path == null) {
			path = sc.getContextPath();
		}
	}

	public String getHost() {
		return host;
	}

	public String getPath() {
		return path == null ? "" : path;
	}
}
