// Stand-in for the maker's thunderheadeng library, which no registry serves: the objects an object depends on, with the kind of each link.
package thunderheadeng.dependencies;

import java.util.Collection;
import java.util.LinkedHashMap;

public class DepList extends LinkedHashMap<Object, DLink> {
    /** Adds the object, or each element of a collection; null adds nothing. */
    public void add(DLink link, Object obj) {
        if (obj instanceof Collection) {
            for (Object element : (Collection<?>) obj) {
                add(link, element);
            }
        } else if (obj != null) {
            put(obj, link);
        }
    }
}
