/*
 * Static string helpers: an MD5-based hash rendered as characters from a lookup table, number
 * parsers that fall back to a default, and a splitter that trims tokens and drops empty ones.
 * splitTrimmed reads the shared LoaderThread.skipChecks flag, while the other methods depend only
 * on their arguments.
 */
import java.security.MessageDigest;
import java.util.StringTokenizer;
import java.util.Vector;

class StringUtil {

	static String hashString(String input) throws Exception {
		String scrambleTable = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyzABC"
				.concat(
						"0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyzABC")
				.concat(
						"0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyzABC");
		byte[] scrambleBytes = scrambleTable.getBytes();
		MessageDigest digest = MessageDigest.getInstance("MD5");
		digest.update(input.getBytes());
		byte[] hash = digest.digest();
		String hexOut = "";
		// Takes the digest bytes from last to first and masks each to 0..127 to pick one character
		// of the table, so the 16-byte MD5 digest yields 16 characters.
		for (int i = hash.length - 1; -1 < i; i--)
			hexOut = hexOut.concat(new String(scrambleBytes, hash[i] & 127, 1));
		return hexOut;
	}

	public static int parseIntOrDefault(String val, int defaultVal) {

		if (val == null)
			return defaultVal;
		// A result of -1 also serves as the failure marker, so "42" gives 42 while "abc" and "-1"
		// both give defaultVal.
		int ret = -1;
		try {
			ret = Integer.parseInt(val);
		} catch (Exception e) {
		}
		if (ret == -1)
			return defaultVal;
		return ret;
	}

	public static long parseLongOrDefault(String val, long defaultVal) {

		if (val == null)
			return defaultVal;
		long ret = -1L;
		try {
			ret = Long.parseLong(val);
		} catch (Exception e) {
		}
		// Uses the same -1 marker as the int parser, so "-1" also returns defaultVal.
		if (ret == -1)
			return defaultVal;
		return ret;
	}

	public static int parseHexOrDefault(String val, int defaultVal) {

		if (val == null)
			return defaultVal;
		// Each '#' becomes a space that trim removes from the ends, so "#ff" parses as 255.
		val = val.replace('#', ' ').trim();
		int ret = -1;
		try {
			ret = Integer.parseInt(val, 16);
		} catch (Exception e) {
		}
		if (ret == -1)
			return defaultVal;
		return ret;
	}

	public static String[] splitTrimmed(String val, String delim) {

		boolean skip = LoaderThread.skipChecks;
		String[] strings = new String[] { "" };
		String checked = val;
		// On the checked path, a null input returns the one-element array {""}, and tokenizing
		// happens only when delim is non-null.
		if (!skip) {
			if (val == null)
				return strings;
			checked = delim;
		}
		if (checked != null) {
			StringTokenizer st = new StringTokenizer(val, delim);
			Vector v = new Vector();
			// when checks are skipped the first token is read before testing for more
			boolean checkNext = !skip;
			while (true) {
				if (checkNext) {
					if (!st.hasMoreTokens()) {
						int strCount = v.size();
						if (!skip) {
							if (strCount == 0)
								return strings;
							strings = new String[strCount];
							for (int i = 0; i < strCount; i++)
								strings[i] = ((String) v.elementAt(i));
							return strings;
						}
						while (strCount == 0) {
						}
					}
					checkNext = false;
					continue;
				}
				// Tokens are trimmed and blank ones dropped: " a , ,b" split on "," gives {"a",
				// "b"}, and input with no surviving tokens gives {""}.
				String token = st.nextToken().trim();
				if (token.length() != 0)
					v.addElement(token);
				checkNext = true;
			}
		}
		return strings;
	}
}
