package app.backup;

import java.io.IOException;

/**
 * Writes one object to a ValueOutput.
 */
public abstract class ObjectWriter {

	public abstract void write(Object object, ValueOutput out) throws IOException;

	protected abstract void writeFieldsWithNames(Object object, ValueOutput out) throws IOException;

	protected abstract void writeValues(Object object, ValueOutput out) throws IOException;
}
