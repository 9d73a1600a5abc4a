// Stand-in for the maker's thunderheadeng library, which no registry serves: a map that compares keys by identity and keeps insertion order.
package thunderheadeng.util;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class LinkedIdentityHashMap<K, V> extends AbstractMap<K, V> {
    private final LinkedHashMap<Id, Entry<K, V>> d_map = new LinkedHashMap<>();

    private static final class Id {
        final Object obj;

        Id(Object obj) {
            this.obj = obj;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Id && ((Id) other).obj == obj;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(obj);
        }
    }

    @Override
    public V get(Object key) {
        Entry<K, V> e = d_map.get(new Id(key));
        return e == null ? null : e.getValue();
    }

    @Override
    public boolean containsKey(Object key) {
        return d_map.containsKey(new Id(key));
    }

    @Override
    public V put(K key, V value) {
        Entry<K, V> old = d_map.put(new Id(key), new SimpleEntry<>(key, value));
        return old == null ? null : old.getValue();
    }

    @Override
    public V remove(Object key) {
        Entry<K, V> old = d_map.remove(new Id(key));
        return old == null ? null : old.getValue();
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return new AbstractSet<Entry<K, V>>() {
            @Override
            public Iterator<Entry<K, V>> iterator() {
                return d_map.values().iterator();
            }

            @Override
            public int size() {
                return d_map.size();
            }
        };
    }
}
