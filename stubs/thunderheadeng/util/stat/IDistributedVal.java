// Stand-in for the maker's thunderheadeng library, which no registry serves: a value drawn from a distribution.
package thunderheadeng.util.stat;

import java.io.Serializable;
import java.util.Random;

public interface IDistributedVal<T> extends Serializable {
    T getValue(Random rand);
}
