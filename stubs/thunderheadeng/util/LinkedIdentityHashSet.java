// Stand-in for the maker's thunderheadeng library, which no registry serves: an identity set that keeps insertion order.
package thunderheadeng.util;

import java.util.Collection;

public class LinkedIdentityHashSet<T> extends IdentityHashSet<T> {
    public LinkedIdentityHashSet() {
        super(new LinkedIdentityHashMap<>());
    }

    public LinkedIdentityHashSet(Collection<? extends T> elements) {
        this();
        addAll(elements);
    }
}
