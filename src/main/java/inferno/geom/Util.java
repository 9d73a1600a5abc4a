package inferno.geom;

import java.util.Collection;
import java.util.Collections;

/**
 * Collection helpers for geometry.
 */
public class Util {
	/** Whether the collections share an element. */
	public static boolean containsAny(Collection<?> a, Collection<?> b) {
		return !Collections.disjoint(a, b);
	}
}
