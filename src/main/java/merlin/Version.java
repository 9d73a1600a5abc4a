package merlin;

import java.util.StringTokenizer;

/**
 * Application version information
 */
public class Version {
	/** Application name without its version */
	public static final String NAME = "Pathfinder";
	/** Application name and major version number, with " x64" appended on 64-bit JVMs */
	public static final String FULL_NAME;
	/** Base window title, same as FULL_NAME */
	public static final String BASE_TITLE;
	/** Architecture bit capacity */
	public static final String BITS = is64Bit() ? "x64" : "x86";
	/** Merlin update revision */
	public static final String REVISION = "2021.2.0525";
	public static final String LM_VERSION = "2021.05";

	static {
		StringTokenizer tok = new StringTokenizer(REVISION, ".");
		assert (tok.countTokens() >= 2);
		// Only the first dot-separated token becomes the version, e.g. "2021" from "2021.2.0525".
		String version = tok.nextToken();
		
		FULL_NAME = String.format("%s %s%s", NAME, version, is64Bit() ? " x64" : "");
		
		BASE_TITLE = FULL_NAME;
	}
	
	/** @return true if the JVM reports a 64-bit architecture */
	public static boolean is64Bit() {
		String bits = System.getProperty("sun.arch.data.model", null);
		// Some JVMs omit this property; then any "64" in the VM name counts as 64-bit.
		if (bits==null) {
			return System.getProperty("java.vm.name").toLowerCase().indexOf("64")>=0;
		}
		return bits.equals("64");
	}
}
