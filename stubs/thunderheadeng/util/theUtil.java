// Stand-in for the maker's thunderheadeng library, which no registry serves: small collection and number helpers.
package thunderheadeng.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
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

    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** a >= b within eps. */
    public static boolean ge(double a, double b, double eps) {
        return a >= b - eps;
    }

    /** a < b by more than eps. */
    public static boolean lt(double a, double b, double eps) {
        return a < b - eps;
    }

    public static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    /** Every element of every collection the function gives, in order. */
    public static <T, R> List<R> flatMap(Collection<T> coll, Function<? super T, ? extends Collection<? extends R>> map) {
        List<R> result = new ArrayList<>();
        for (T obj : coll) {
            result.addAll(map.apply(obj));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] toArray(Collection<? extends T> coll, Class<T> type) {
        return coll.toArray((T[]) Array.newInstance(type, coll.size()));
    }
}
