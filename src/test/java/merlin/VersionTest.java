/*
 * Checks two start-up values: the product's full name and window title, and the copy-paste feature
 * flag, which follows whether its system property is set.
 */
package merlin;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class VersionTest {
	@Test
	void fullNameTakesTheFirstRevisionTokenAndTheArchitecture() {
		// The expected name is NAME followed by " 2021", with " x64" added only when is64Bit()
		// reports a 64-bit runtime.
		String expected = Version.NAME + " 2021" + (Version.is64Bit() ? " x64" : "");
		assertEquals(expected, Version.FULL_NAME);
		assertEquals(Version.FULL_NAME, Version.BASE_TITLE);
	}

	@Test
	void copyPasteFlagFollowsItsSystemProperty() {
		System.clearProperty("FEATURE_COPY_PASTE");
		assertFalse(MerlinFlags.FEATURE_COPY_PASTE.isActive());
		// An empty value still activates the flag, so the flag follows whether the property
		// exists, not its content.
		System.setProperty("FEATURE_COPY_PASTE", "");
		try {
			assertTrue(MerlinFlags.FEATURE_COPY_PASTE.isActive());
		} finally {
			System.clearProperty("FEATURE_COPY_PASTE");
		}
	}
}
