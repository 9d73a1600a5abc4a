// Stand-in for the maker's thunderheadeng library, which no registry serves: a set that compares its elements by identity.
package thunderheadeng.util;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class IdentityHashSet<T> extends AbstractSet<T> {
    private final Set<T> d_set;

    public IdentityHashSet() {
        this(new IdentityHashMap<>());
    }

    protected IdentityHashSet(Map<T, Boolean> emptyMap) {
        d_set = Collections.newSetFromMap(emptyMap);
    }

    @Override
    public boolean add(T obj) {
        return d_set.add(obj);
    }

    @Override
    public boolean remove(Object obj) {
        return d_set.remove(obj);
    }

    @Override
    public boolean contains(Object obj) {
        return d_set.contains(obj);
    }

    @Override
    public Iterator<T> iterator() {
        return d_set.iterator();
    }

    @Override
    public int size() {
        return d_set.size();
    }
}
