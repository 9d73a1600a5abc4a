// Stand-in for JScience 3's org.jscience.physics.units.SI, which no registry serves: hands on to JScience 4.3.1's units.
package org.jscience.physics.units;

import javax.measure.quantity.Duration;
import javax.measure.unit.Unit;

public final class SI {
    public static final Unit<Duration> SECOND = javax.measure.unit.SI.SECOND;
}
