// Stand-in for the maker's thunderheadeng library, which no registry serves: a distribution that always gives one value.
package thunderheadeng.util.stat;

import java.util.Random;

public class ConstantCurve<T> implements IDistributedVal<T> {
    private final T d_value;

    public ConstantCurve(T value) {
        d_value = value;
    }

    @Override
    public T getValue(Random rand) {
        return d_value;
    }
}
