// Stand-in for the maker's thunderheadeng library, which no registry serves: small collection and number helpers.
package thunderheadeng.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class theUtil {
    public static int hashCode(double d) {
        return Double.hashCode(d);
    }

    /** The elements that are instances of the type, in order. */
    public static <T> List<T> filter(Collection<?> coll, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Object obj : coll) {
            if (type.isInstance(obj)) {
                result.add(type.cast(obj));
            }
        }
        return result;
    }

    /** The elements the predicate accepts, in order. */
    public static <T> Set<T> filter(Collection<T> coll, Predicate<? super T> accept) {
        Set<T> result = new LinkedHashSet<>();
        for (T obj : coll) {
            if (accept.test(obj)) {
                result.add(obj);
            }
        }
        return result;
    }
}
