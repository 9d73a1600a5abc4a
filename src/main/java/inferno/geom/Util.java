package inferno.geom;

import java.util.Collection;

/**
 * Collection helpers for geometry.
 */
public class Util {
	/** Whether the collections share an element. */
	public static boolean containsAny(Collection<?> a, Collection<?> b) {
		for (Object obj : a) {
			if (b.contains(obj)) {
				return true;
			}
		}
		return false;
	}
}
