/*
 * Serves log files from the directory in the logs.home system property for display. It finds the
 * offset of the last line, reads lines forward or backward from a byte offset into HTML-escaped
 * pre blocks, and returns the offset for the next call. Timestamps can be shifted into the user's
 * time zone, and the directory can be listed newest first in pages. resolveLogFile confines every
 * requested name to that directory.
 */
package app.backup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import com.google.common.html.HtmlEscapers;

/**
 * 最后一个换行符FLAG 1 --> 倒数第二个换行符FLAG 2 --> 倒数第三个换行符FLAG 3 --> ...
 */
public class LogReader2 implements LogService {

	/**
	 * Returns the offset of the file's last byte, which must be a newline; this is the starting
	 * point for a backward read. Returns 0 when logs.home is unset, and throws when the file is
	 * empty or does not end in a newline.
	 */
	@Override
	public long lastLineOffset(String fileName) throws IOException {
		String path = System.getProperty("logs.home");
		if (path == null) {
			return 0;
		}
		String logFile = resolveLogFile(path, fileName);
		RandomAccessFile rf = new RandomAccessFile(logFile, "r");
		try {
			long offset = rf.length() - 1;
			if (offset == -1) {
				throw new LogFileException("The file is empty.");
			}
			rf.seek(offset);
			char ch = (char) rf.read();
			if (ch != NEW_LINE_FLAG) {
				throw new LogFileException("The file is being written.");
			}
			return offset;
		} finally {
			rf.close();
		}
	}

	private static final char NEW_LINE_FLAG = '\n';

	/**
	 * Normalizing resolves ".." segments before the prefix check. For example, "../x" ends up
	 * outside base and throws, as does a name that resolves to the directory itself.
	 */
	private static String resolveLogFile(String path, String fileName)
			throws IOException {
		Path base = new File(path).toPath().toAbsolutePath().normalize();
		Path file = new File(path, fileName).toPath().toAbsolutePath()
				.normalize();
		if (file.equals(base) || !file.startsWith(base)) {
			throw new FileNotFoundException(fileName);
		}
		return file.toString();
	}

	/**
	 * Scans bytes from offset-1 down to just above minOffset, collecting them in reverse, and
	 * stops at a newline, stepping over a preceding '\r'. Example: for the bytes "a\nbc\n" and
	 * offset 4, it reads c, b, then the newline at 1, reverses the text to "bc" and returns 1. The
	 * next call from 1 reads "a" and returns -1.
	 */
	public long readLinesBackward(RandomAccessFile rf, long offset,
			long minOffset, StringBuilder sb) throws IOException {
		char ch;
		long i = offset - 1;
		for (; i > minOffset; i--) {
			rf.seek(i);
			ch = (char) rf.read();
			// 换行后以制表符开头的续行连同换行一起保留, 如果是\r\n, 则跳过\r
			if (ch == '\t' && (i - 1) >= 0) {
				rf.seek(i - 1);
				char prev = (char) rf.read();
				if (prev == NEW_LINE_FLAG) {
					sb.append('\t');
					sb.append(prev);
					i--;
					if ((i - 1) >= 0) {
						rf.seek(i - 1);
						ch = (char) rf.read();
						if (ch == '\r') {
							i--;
						}
					}
					continue;
				}
			}
			if (ch == NEW_LINE_FLAG) {
				if ((i - 1) >= 0) {
					rf.seek(i - 1);
					ch = (char) rf.read();
					if (ch == '\r') {
						i--;
					}
				}
				break;
			} else {
				sb.append(ch);
			}
		}
		// -1 means the start of the file was reached, and no seek is done.
		if (i > -1) {
			rf.seek(i);
		}
		if (sb.length() > 0) {
			sb.reverse();
		}
		return i;
	}

	/**
	 * Returns the pointer after the line terminator, the start of the next line. At end of file
	 * the pointer stays put, which readLog uses to stop.
	 */
	public long readLineAt(RandomAccessFile rf, long offset, StringBuilder sb)
			throws IOException {
		rf.seek(offset);
		String s = rf.readLine();
		if (s != null) {
			sb.append(s);
		}
		return rf.getFilePointer();
	}

	@Override
	public Map<String, Object> readLog(final TimeZone userTimeZone,
			String fileName, int maxcount, long offset, long minOffset,
			boolean backward) throws IOException {
		String path = System.getProperty("logs.home");
		if (path == null) {
			return null;
		}
		boolean isSameTimeZone = false;
		if (TimeZone.getDefault().getID().equals(userTimeZone.getID())) {
			isSameTimeZone = true;
		}
		String logFile = resolveLogFile(path, fileName);
		StringBuffer sb = new StringBuffer();
		RandomAccessFile rf = new RandomAccessFile(logFile, "r");
		long i = -1;
		int count = 0;

		try {
			// The loop ends when maxcount lines are read (0 or less means no limit), at the start
			// of the file, when an empty read does not move the offset, or once the pointer
			// crosses a positive minOffset. Empty lines that move the offset still add to count.
			while (offset > -1) {
				StringBuilder line = new StringBuilder();
				long oldOffset = offset;
				if (backward) {
					offset = readLinesBackward(rf, offset, minOffset, line);
				} else {
					offset = readLineAt(rf, offset, line);
				}
				if (line.length() == 0) {
					if (oldOffset == offset) {
						break;
					}
				} else {
					sb.append("<pre>").append(HtmlEscapers.htmlEscaper().escape(line.toString())).append("</pre>");
					if (maxcount > 0 && count + 1 >= maxcount) {
						break;
					}
					if (offset == -1) {
						break;
					}
					if (minOffset > 0) {
						i = rf.getFilePointer();
						if (backward ? i <= minOffset : i >= minOffset) {
							break;
						}
					}
				}
				count++;
			}
		} finally {
			rf.close();
		}
		i = offset;
		String content = sb.toString();
		// Both readers turn each byte into one char, so encoding as ISO-8859-1 gets the raw bytes
		// back, which are then decoded as UTF-8.
		content = new String(content.getBytes("ISO-8859-1"), "UTF-8");
		if (!isSameTimeZone) {
			// Each timestamp is parsed in the JVM default zone and reformatted in the user's zone.
			// For example, 10:00:00 in UTC becomes 18:00:00 for a UTC+8 user. A time that fails to
			// parse is logged and left as it was.
			content = RegexReplacer.replaceAll(
					"(\\d\\d\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d)",
					content, new RegexReplacer.ReplaceCallback() {

						@Override
						public String replace(String matchedStr,
								String matchedText) {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							try {
								Date date = sdf.parse(matchedText);
								sdf.setTimeZone(userTimeZone);
								matchedText = sdf.format(date);
							} catch (ParseException e) {
								ErrorLogger.logError(e);
							}
							return matchedText;
						}
					}, 1);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("content", content);
		// -1 tells the caller that a backward read reached the start of the file.
		map.put("nextOffset", i);
		return map;
	}

	/**
	 * offset is a string index into the files sorted newest first. Example: with 25 files, size 10
	 * and offset "20", it lists entries 20 to 24 and returns hasNext false and nextOffset 25.
	 * Returns null when logs.home is unset, size is 0 or less, the directory cannot be listed, or
	 * the index is past the end.
	 */
	@Override
	public Map<String, Object> listLogFiles(int size, String offset) {
		String path = System.getProperty("logs.home");
		int index = 0, i;
		List<FileEntry> list = null;
		if (path == null || size <= 0) {
			return null;
		}
		list = new ArrayList<FileEntry>();
		File logsHome = new File(path);
		File[] files = logsHome.listFiles();
		if (files == null) {
			return null;
		}
		int totalSize = files.length;
		if (offset != null && !"".equals(offset.trim())) {
			index = Integer.parseInt(offset);
		}
		if (totalSize <= index) {
			return null;
		}
		Arrays.sort(files, new Comparator() {
			private int compareFiles(File f1, File f2) {
				return Long.compare(f2.lastModified(), f1.lastModified());
			}

			@Override
			public int compare(Object o1, Object o2) {
				return compareFiles((File) o1, (File) o2);
			}
		});
		for (i = index; i < totalSize; i++) {
			File file = files[i];
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(file.lastModified());
			FileEntry fileEntry = new FileEntry();
			fileEntry.setCreateDate(calendar.getTime());
			fileEntry.setMessage(file.getName());
			fileEntry.setFile(true);
			fileEntry.setLength(FileSizes.format(file.length()));
			list.add(fileEntry);
			size--;
			if (size == 0) {
				// Moves i past the last entry taken, so hasNext checks the file after it.
				i++;
				break;
			}
		}
		boolean hasNext = false;
		if (i < totalSize) {
			hasNext = true;
		}
		int count = list.size();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("list", list);
		map.put("count", count);
		map.put("hasNext", hasNext);
		map.put("nextOffset", index + count);
		return map;
	}

}
