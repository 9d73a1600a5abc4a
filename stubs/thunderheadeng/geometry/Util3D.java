// Stand-in for the maker's thunderheadeng library, which no registry serves: 3D segment helpers.
package thunderheadeng.geometry;

import javax.vecmath.Point3d;

public class Util3D {
    /** The point at t on the segment from a (0) to b (1). */
    public static Point3d linesegPoint(Point3d a, Point3d b, double t) {
        Point3d p = new Point3d();
        p.interpolate(a, b, t);
        return p;
    }
}
