// Stand-in for the maker's thunderheadeng library, which no registry serves: a serializable predicate.
package thunderheadeng.util;

import java.io.Serializable;
import java.util.function.Predicate;

public abstract class APredicate<T> implements Predicate<T>, Serializable {
}
