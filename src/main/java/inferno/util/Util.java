package inferno.util;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.SortedSet;

import thunderheadeng.util.LinkedIdentityHashSet;

/**
 * General helpers.
 */
public class Util {
	/** Whether iterating the collection gives a defined order. */
	public static boolean isOrdered(Collection<?> coll) {
		return coll.size() <= 1 || coll instanceof List || coll instanceof LinkedHashSet
				|| coll instanceof SortedSet || coll instanceof LinkedIdentityHashSet;
	}
}
