/*
 * Holds status code constants; the private constructor prevents instantiation.
 */
package app.backup;

/**
 * 爬网址状态码
 */
public final class StatusCodes {

	/** 抓取失败，URL标记为无效 */
	public static final Integer STATUS_FAILURE = -44;

	private StatusCodes() {
	}
}
