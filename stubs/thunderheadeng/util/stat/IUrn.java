// Stand-in for the maker's thunderheadeng library, which no registry serves: a weighted choice among values.
package thunderheadeng.util.stat;

import java.util.Map;

public interface IUrn<T> extends IDistributedVal<T> {
    /** A copy of the weights, in order; the caller may change it. */
    Map<T, Double> getWeights();
}
