// Stand-in for the maker's thunderheadeng library, which no registry serves: ready-made filters.
package thunderheadeng.util;

import java.util.function.Predicate;

public class Filters {
    public static <T> Predicate<T> acceptAll(Class<T> type) {
        return Predicates.alwaysTrue();
    }
}
