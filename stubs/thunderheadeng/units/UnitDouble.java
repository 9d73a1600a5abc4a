// Stand-in for the maker's thunderheadeng library, which no registry serves: a number with its unit.
package thunderheadeng.units;

import java.io.Serializable;

import javax.measure.unit.Unit;

public class UnitDouble implements Serializable {
    public final double value;
    public final Unit<?> unit;

    public UnitDouble(double value, Unit<?> unit) {
        this.value = value;
        this.unit = unit;
    }
}
