// Stand-in for the maker's thunderheadeng library, which no registry serves: two values.
package thunderheadeng.util;

import java.io.Serializable;

public class Pair<A, B> implements Serializable {
    public final A v1;
    public final B v2;

    public Pair(A v1, B v2) {
        this.v1 = v1;
        this.v2 = v2;
    }
}
