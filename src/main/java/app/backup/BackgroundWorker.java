/*
 * Keeps one BackgroundWorker per thread, made on that thread's first getCurrent() call and stamped
 * with its creation time. Code running on a request thread can reach the stored request, response,
 * context name and pending redirect without passing them along. The setters must store a request
 * before the cookie and URL helpers run, because those helpers read it. clearCurrent() drops the
 * thread's worker, so a reused thread starts the next getCurrent() with fresh state.
 */
package app.backup;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**スレッドごとのリクエスト状態(リクエスト、レスポンス、リダイレクト先、生成時刻)を保持するオブジェクト。
 */
public class BackgroundWorker {
	private int requestCount = 0;
	private long createdAt = 0L;
	private HttpServletRequest request;
	private HttpServletResponse response;
	private String contextName;
	
	private String redirectUrl;
	
	/**
	 * One holder shared by all threads and built once, under the class lock, in getCurrent(); each
	 * thread sees only its own worker.
	 */
	private static ThreadLocal<BackgroundWorker> threadInstance;
	
	private BackgroundWorker() {
		createdAt = System.currentTimeMillis();
	}
	
	public static synchronized BackgroundWorker getCurrent() {
		if(threadInstance == null) {
			threadInstance = 
				new ThreadLocal<BackgroundWorker>() {
			
				protected BackgroundWorker createInstance() {
					return new BackgroundWorker();
				}
	
				@Override
				protected BackgroundWorker initialValue() {
					return createInstance();
				}
			};
		}
		return threadInstance.get();
	}
	
	/** Drops this thread's worker, so that the next getCurrent() starts a new one. */
	public static void clearCurrent() {
		if(threadInstance != null)
			threadInstance.remove();
	}
	
	public void clearRedirectUrl() {
		redirectUrl = null;
	}
	
	public String getRedirectUrl() {
		return redirectUrl;
	}
	
	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	/**
	 * True only when the whole-second age is strictly above the limit; getAgeSeconds() truncates,
	 * so at 1999 ms the age is 1 and isOlderThan(1) is false.
	 */
	public boolean isOlderThan(int maxSeconds) {
		if(getAgeSeconds() > maxSeconds)
			return true;
		return false;
	}
	
	public long getAgeSeconds() {
		return (System.currentTimeMillis() - getCreatedAt()) / 1000;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
		// Counts every call, including calls with a null request or the same request again.
		requestCount++;
	}
	
	public int getRequestCount() {
		return requestCount;
	}
	
	public long getCreatedAt() {
		return createdAt;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	public String getContextName() {
		return contextName;
	}

	public void setContextName(String contextName) {
		this.contextName = contextName;
	}
	
	// cookieから得たuser nameを取得する
	public String getUserName() {
		// parseCookies gives null only when no request is stored; if a cookie name repeats, the
		// later cookie's value wins in the map.
		Map<String, String> cookies = parseCookies(request);
		if(cookies == null)
			return null;
		return cookies.get("NC_USERNAME");
	}
	
	public String getCookieHeader() {
		// With no request this gives null, while a request without cookies gives an empty string.
		if(request == null)
			return null;
		
		return buildCookieHeader(request);
	}
	
	
	private String buildCookieHeader(HttpServletRequest request) {
		if(request == null)
			return "";
		
		String cookieHeaderString = "";
		Cookie[] cookies = request.getCookies();
		if(cookies != null) 
			for(int i = 0; i < cookies.length; i++) {
				Cookie cookie = cookies[i];
				if(!"".equals(cookieHeaderString))
					cookieHeaderString = cookieHeaderString + ";";
				
				// Joins the pairs with a bare semicolon and no space, so cookies a=1 and b=2 give
				// "a=1;b=2".
				cookieHeaderString = 
					cookieHeaderString +
					cookie.getName() + "=" +
					cookie.getValue();
			}
		return cookieHeaderString;
	}
	
	private Map<String, String> parseCookies(HttpServletRequest request) {
		if(request == null)
			return null;
		
		Cookie[] cookies = request.getCookies();
		Map<String, String> map = new HashMap<String, String>();
		if(cookies != null)
			for(int i = 0; i < cookies.length; i++) {
				Cookie cookie = cookies[i];
				map.put(cookie.getName(), cookie.getValue());
			}
		return map;
	}
	
	/**
	 * Takes the locale from the argument, then the NC_LANG cookie, then the request's locale; a
	 * request must be stored, because each fallback and the context path read it.
	 */
	public String localizeUrl(String localeName, String processUrl) {
		if(localeName == null || "".equals(localeName)) {
			Cookie[] cookies;
			cookies = request.getCookies();
			if(cookies != null) 
				for(int i = 0; i < cookies.length; i++) {
					Cookie cookie = cookies[i];
					if(cookie.getName().equals("NC_LANG")) {
						localeName = cookie.getValue();
						break;
					}
				}
		}
		
		if(localeName == null || "".equals(localeName)) {
			// リクエストのlocaleを取得
			localeName = request.getLocale().toString();
		}
		
		String[] localeSplits = localeName.split("_");
		
		String language = localeSplits[0];
		String country = "";
		// Only a two-part name sets the country: "ja_JP" gives ja and JP, while "en_US_POSIX" has
		// three parts and keeps only en.
		if(localeSplits.length == 2) {
			country = localeSplits[1];
		}
		
		Locale forMessageLocale = new Locale(language, country);
		
		if(!LocaleSupport.isSupported(forMessageLocale))
			forMessageLocale = LocaleDefaults.defaultLocale;
		
		// URLに使うlocaleの文字列
		String localeStr = forMessageLocale.getLanguage();
		if(forMessageLocale.getCountry() != null && !"".equals(forMessageLocale.getCountry())) {
			localeStr = localeStr + "-" + forMessageLocale.getCountry();
		}
		// For a supported ja_JP and context path /app, the result is "/app/ja-jp" with processUrl
		// appended as given.
		localeStr = localeStr.toLowerCase();
		
		String contextPath = request.getContextPath();
		
		return contextPath + "/" + localeStr + processUrl;
	}
	
}
