/*
 * Reads log files under logs.home: the offset of a file's last line, a page of lines read forward
 * or backward, and a page of file names.
 */
package app.backup;

import java.io.IOException;
import java.util.Map;
import java.util.TimeZone;

/**
 * Reads the application's log files under logs.home.
 */
public interface LogService {

	long lastLineOffset(String fileName) throws IOException;

	Map<String, Object> readLog(TimeZone userTimeZone, String fileName, int maxcount, long offset, long minOffset,
			boolean backward) throws IOException;

	Map<String, Object> listLogFiles(int size, String offset);
}
