package app.backup;

import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;

public final class DateUtil {

	private DateUtil() {
	}

	public static String format(Date date, String pattern, TimeZone zone) {
		return DateFormatUtils.format(date, pattern, zone);
	}

	/**
	 * Now moved by the given number of days (negative goes back).
	 */
	public static Date daysFromNow(int days) {
		// Keeps the time of day: -1 gives the same clock time yesterday.
		return DateUtils.addDays(new Date(), days);
	}
}
