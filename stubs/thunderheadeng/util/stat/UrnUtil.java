// Stand-in for the maker's thunderheadeng library, which no registry serves: builds urns from weights.
package thunderheadeng.util.stat;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class UrnUtil {
    public static <T> IUrn<T> newUrn(Map<T, Double> weights) {
        return new Urn<>(weights);
    }

    private static class Urn<T> implements IUrn<T> {
        private final LinkedHashMap<T, Double> d_weights;

        Urn(Map<T, Double> weights) {
            d_weights = new LinkedHashMap<>(weights);
        }

        @Override
        public Map<T, Double> getWeights() {
            return new LinkedHashMap<>(d_weights);
        }

        /** Draws a value with a chance proportional to its weight. */
        @Override
        public T getValue(Random rand) {
            double total = d_weights.values().stream().mapToDouble(Double::doubleValue).sum();
            double r = rand.nextDouble() * total;
            T last = null;
            for (Map.Entry<T, Double> e : d_weights.entrySet()) {
                last = e.getKey();
                r -= e.getValue();
                if (r < 0) {
                    break;
                }
            }
            return last;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof Urn && ((Urn<?>) obj).d_weights.equals(d_weights);
        }

        @Override
        public int hashCode() {
            return d_weights.hashCode();
        }
    }
}
