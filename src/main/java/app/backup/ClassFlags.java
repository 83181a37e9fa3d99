/*
 * Defines three single-bit flags, tests that each check one bit of an int, and a formatter that
 * names the bits that are set.
 */
package app.backup;

/**
 * Flag bits of a ListNode.
 */
public final class ClassFlags {

	public static final int GLOBAL = 0x1;
	public static final int LOCAL = 0x2;
	public static final int DELEGATE = 0x4;

	private ClassFlags() {
	}

	public static boolean isGlobal(int flags) {
		return (flags & GLOBAL) != 0;
	}

	public static boolean isLocal(int flags) {
		return (flags & LOCAL) != 0;
	}

	public static boolean allowsDelegation(int flags) {
		return (flags & DELEGATE) != 0;
	}

	/** Names of the set bits, space separated; "" for none. */
	public static String flagsToString(int flags) {
		StringBuilder sb = new StringBuilder();
		if (isGlobal(flags)) {
			sb.append("global ");
		}
		if (isLocal(flags)) {
			sb.append("local ");
		}
		if (allowsDelegation(flags)) {
			sb.append("delegate ");
		}
		// trim drops the trailing space, so 0x5 yields "global delegate"; bits above 0x4 are
		// ignored.
		return sb.toString().trim();
	}
}
