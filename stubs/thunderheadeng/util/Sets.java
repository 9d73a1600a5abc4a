// Stand-in for the maker's thunderheadeng library, which no registry serves: ordered set helpers.
package thunderheadeng.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class Sets {
    @SafeVarargs
    public static <T> Set<T> fromArrayLHS(T... elements) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(elements)));
    }

    /** A new ordered set: the base set's elements followed by the extra ones. */
    @SafeVarargs
    public static <T> Set<T> appendLHS(Set<? extends T> base, T... extra) {
        Set<T> set = new LinkedHashSet<>(base);
        set.addAll(Arrays.asList(extra));
        return Collections.unmodifiableSet(set);
    }
}
