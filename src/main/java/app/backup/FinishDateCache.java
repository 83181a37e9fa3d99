package app.backup;

import java.util.Date;

/**
 * Finish dates of crawl logs by log id.
 */
public class FinishDateCache extends KeyedCache<Date> {
}
