package merlin;

/**
 * Translation of user interface strings.
 */
public class Intl {
	/** With no translations loaded, a string is its own translation. */
	public static String intl(String str) {
		return str;
	}
}
