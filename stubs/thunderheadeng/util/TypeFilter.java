// Stand-in for the maker's thunderheadeng library, which no registry serves: accepts instances of one class.
package thunderheadeng.util;

import java.io.Serializable;
import java.util.function.Predicate;

public class TypeFilter<T> implements Predicate<T>, Serializable {
    private final Class<?> d_type;

    public TypeFilter(Class<?> type) {
        d_type = type;
    }

    @Override
    public boolean test(T obj) {
        return d_type.isInstance(obj);
    }
}
