/*
 * A mutable bean for one row of a file listing: creation date, message, a flag telling a file from
 * other entries, and a length. The length is kept as a String, so it holds text rather than a
 * number.
 */
package app.backup;

import java.util.Date;

/**
 * One entry of a file listing.
 */
public class FileEntry {

	private Date createDate;
	private String message;
	private boolean file;
	private String length;

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isFile() {
		return file;
	}

	public void setFile(boolean file) {
		this.file = file;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}
}
