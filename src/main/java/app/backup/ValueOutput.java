package app.backup;

import java.io.IOException;

/**
 * The sink an ObjectWriter writes to.
 */
public interface ValueOutput {

	/** True when the object was written before; a back-reference is then written instead. */
	boolean isWritten(Object object) throws IOException;

	/**
	 * Below -1: name/value pairs ended by writeEnd; -1: a definition (length and names) comes first;
	 * otherwise the index of a known definition, values only.
	 */
	int reference(String type) throws IOException;

	void writeName(String name) throws IOException;

	void writeEnd() throws IOException;

	void writeLength(int length) throws IOException;

	void writeString(String value) throws IOException;

	void writeLong(long value) throws IOException;

	void writeInt(int value) throws IOException;

	void writeDouble(double value) throws IOException;

	void writeBoolean(boolean value) throws IOException;

	void writeObject(Object value) throws IOException;

	void writeNull() throws IOException;

	void writeDate(long millis) throws IOException;
}
