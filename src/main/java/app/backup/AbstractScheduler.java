/*
 * Runs due schedules through handlers kept by task name. runSchedules takes the current time in
 * the zone from getTimeZone, then for each schedule skips locked ones, lets a siteId parameter
 * override the interval, and asks ScheduleMatcher whether the schedule is due. A due schedule goes
 * to its registered handler as tryLock, execute, release. Subclasses supply the time zone,
 * per-site interval, lock check and after-run hook. The handlers map is used without
 * synchronization.
 */
package app.backup;

import com.soso.common.cron.schedule.ScheduleBean;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public abstract class AbstractScheduler implements ScheduleRegistry {
	protected Map<String, ScheduleHandler> handlers = new HashMap<String, ScheduleHandler>();

	@Override
	public void registerHandler(Enum<?> type, ScheduleHandler handler) {
		// Enum types register under name(), so an enum constant and its name string share one
		// entry, and a later registration replaces an earlier one.
		registerHandler(type.name(), handler);
	}

	@Override
	public void registerHandler(String type, ScheduleHandler handler) {
		handlers.put(type, handler);
	}

	@Override
	public ScheduleHandler getHandler(String type) {
		return handlers.get(type);
	}
	
	@Override
	public void runSchedules() {
		final Calendar now = Calendar.getInstance();
		now.setTimeZone(getTimeZone());
		Calendar wallClock = Calendar.getInstance();
		// Copies the target zone's field values into a default-zone Calendar, so wallClockTime
		// carries the zone's wall-clock time as the matcher reads it.
		wallClock.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE),
						now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
		Date wallClockTime = wallClock.getTime();
        for (ScheduleBean schedule : getSchedules()) {
        	if (isLocked(schedule.getId())) {
        		AppLogger.info("Schedule[" + schedule.getTaskName() + "] locked.");
        		continue;
        	}
        	Long siteId = (Long) schedule.getParameter("siteId");
        	if (siteId != null)
        		schedule.setInterval(getInterval(siteId));
            if (!new ScheduleMatcher().matches(schedule, getTimeZone(),
            		wallClockTime)) {
                continue;
            }
            if (schedule.getTaskName() == null || !handlers.containsKey(schedule.getTaskName())) {
            	continue;
            }
            ScheduleHandler handler = handlers.get(schedule.getTaskName());
            try {
            	// A failed tryLock still reaches finally, so release runs either way. afterExecute
            	// runs only when the loop did not continue, and that includes after a caught
            	// exception.
            	if (!handler.tryLock(schedule)) {
            		AppLogger.warn("Lock schedule[" + schedule.getTaskName() + "] failure.");
            		continue;
            	}
            	handler.execute(schedule);
            } catch (Exception e) {
            	ErrorLogger.error("Schedule[" + schedule.getTaskName()
                                + "] execute excepiton.", e);
            } finally {
            	/**
            	 * Release schedule
            	 */
            	handler.release(schedule);
            }
            afterExecute(schedule);
        }
	}

	protected abstract TimeZone getTimeZone();
	
	protected abstract int getInterval(Long siteId);
	
	/**
	 * <p>
	 * Determine if the schedule has been locked.
	 * </p>
	 */
	protected abstract boolean isLocked(Long scheduleId);

	protected abstract void afterExecute(ScheduleBean scheduleBean);

	protected abstract void handleContext(ScheduleContext context);
	
}
