/*
 * Declares three counting operations, each keyed by a type string and a key.
 */
package app.backup;

/**
 * 按日志或站点计数
 */
public interface RetryBackoff {

	void increment(int n, String type, Long key);

	/** 按站点计数，并计入当天（yyyy-MM-dd）的计数 */
	void record(int n, String type, Long siteId);

	/** 计数，不存在时为0 */
	Integer getCount(String type, String key);
}
