package app.backup;

import org.apache.commons.codec.digest.DigestUtils;

public class Digest {

	/** Hex MD5 of the UTF-8 text. */
	public static String digest(String text) {
		// Commons Codec encodes the text as UTF-8 first. The result is always 32 lowercase hex
		// characters.
		return DigestUtils.md5Hex(text);
	}
}
