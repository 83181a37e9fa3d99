package app.backup;

import java.io.Serializable;

import org.apache.commons.lang.SerializationUtils;

/**
 * Java serialization of bit sets and queue messages.
 */
public class BitSetSerializer {

	public static byte[] serialize(Serializable obj) {
		return SerializationUtils.serialize(obj);
	}

	/**
	 * Callers cast the result; unreadable data throws SerializationException.
	 */
	public static Object deserialize(byte[] data) {
		return SerializationUtils.deserialize(data);
	}
}
