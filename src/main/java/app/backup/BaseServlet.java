package app.backup;

import javax.servlet.http.HttpServlet;

/**
 * Base of the application's servlets.
 */
public abstract class BaseServlet extends HttpServlet {
	/**
	 * HttpServlet is Serializable, so the version id is fixed here.
	 */
	private static final long serialVersionUID = 1L;
}
