package app.backup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Today's spider rates as {timestamp, count} pairs, oldest first.
 */
public class RateCache implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Long[]> history;

	/**
	 * Appends one rate; the history starts again when its last entry is from before dayStart.
	 */
	public synchronized void record(long dayStart, long timestamp, Integer count) {
		// Only the last entry is compared. With dayStart 1000 and a last entry at 900, the history
		// restarts. An empty list is kept.
		if (history == null || (!history.isEmpty() && history.get(history.size() - 1)[0] < dayStart)) {
			history = new ArrayList<Long[]>();
		}
		history.add(new Long[] { timestamp, count.longValue() });
	}

	/**
	 * A copy of the history, or null before anything was recorded or set.
	 */
	public synchronized List<Long[]> getHistory() {
		return history == null ? null : new ArrayList<Long[]>(history);
	}

	public synchronized void setHistory(List<Long[]> history) {
		this.history = history;
	}
}
