package app.backup;

/**
 * The version a cache entry had when it was read; compareAndSet writes only while it is still current.
 */
public class VersionedValue {

	/**
	 * Writes a value under a key; a holder of a version may be given one.
	 */
	public interface Writer {
		void write(String key, Object value);
	}

	/**
	 * Boxed; null until setVersion is called.
	 */
	private Integer version;
	private Writer writer;

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public void setWriter(Writer writer) {
		this.writer = writer;
	}
}
