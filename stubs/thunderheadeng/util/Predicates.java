// Stand-in for the maker's thunderheadeng library, which no registry serves: ready-made predicates.
package thunderheadeng.util;

import java.util.function.Predicate;

public class Predicates {
    public static <T> Predicate<T> alwaysTrue() {
        return obj -> true;
    }
}
