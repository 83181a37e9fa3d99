package app.backup;

import java.util.List;

/**
 * Per-minute records of the crawled-page count (DOUT) and today's history of them.
 */
public interface SpiderRateApi {

	boolean recordSpiderRate();

	boolean cleanOldRates();

	List<Long[]> findTodayRates();

	List<Long[]> getRateHistory();
}
