package app.backup;

import com.soso.common.cron.schedule.ScheduleBean;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.quartz.CronExpression;

/**
 * Decides whether a schedule is due: by its cron expression when it has one, otherwise by the
 * seconds elapsed since its last run.
 */
public class ScheduleMatcher {

	/**
	 * @param now the zone's wall-clock time, already shifted by the caller
	 */
	public boolean matches(ScheduleBean schedule, TimeZone zone, Date now) {
		if (schedule.getCronExpression() != null) {
			// Truncated to the minute so any check within a matching minute succeeds. For example,
			// 10:30:42 is tested as 10:30:00.
			Calendar minute = Calendar.getInstance();
			minute.setTime(now);
			minute.set(Calendar.SECOND, 0);
			minute.set(Calendar.MILLISECOND, 0);
			try {
				return new CronExpression(schedule.getCronExpression()).isSatisfiedBy(minute.getTime());
			} catch (ParseException e) {
				ErrorLogger.error("Schedule[" + schedule.getTaskName() + "] bad cron expression.", e);
				// A bad cron is logged and never runs. It does not fall back to the interval.
				return false;
			}
		}
		Date last = schedule.getLastTime();
		// An interval of 0 or less never runs, and no last run means due at once. For example,
		// interval 300 with last run 10:00:00 is due from 10:05:00.
		return schedule.getInterval() > 0
				&& (last == null || System.currentTimeMillis() - last.getTime() >= schedule.getInterval() * 1000L);
	}

	/**
	 * The next run after now in milliseconds, or -1 when none is known.
	 */
	public long nextTime(ScheduleBean schedule, TimeZone zone) {
		if (schedule.getCronExpression() != null) {
			try {
				CronExpression cron = new CronExpression(schedule.getCronExpression());
				cron.setTimeZone(zone);
				Date next = cron.getNextValidTimeAfter(new Date());
				return next == null ? -1L : next.getTime();
			} catch (ParseException e) {
				return -1L;
			}
		}
		if (schedule.getInterval() > 0 && schedule.getLastTime() != null) {
			// For example, a last run at 1000000 ms with interval 60 gives 1060000.
			return schedule.getLastTime().getTime() + schedule.getInterval() * 1000L;
		}
		return -1L;
	}
}
