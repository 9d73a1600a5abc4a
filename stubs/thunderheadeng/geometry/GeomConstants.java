// Stand-in for the maker's thunderheadeng library, which no registry serves: geometry constants.
package thunderheadeng.geometry;

import javax.vecmath.Point3d;

public class GeomConstants {
    public static final Point3d PNT3D_ORIGIN = new Point3d();
}
