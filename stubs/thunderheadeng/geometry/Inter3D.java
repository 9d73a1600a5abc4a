// Stand-in for the maker's thunderheadeng library, which no registry serves: 3D nearest-point queries on segments.
package thunderheadeng.geometry;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class Inter3D {
    /** The t in [0, 1] of the point on the segment a-b nearest p. */
    public static double nearestTOnLineSeg(Point3d a, Point3d b, Point3d p) {
        Vector3d ab = new Vector3d();
        ab.sub(b, a);
        double lenSq = ab.lengthSquared();
        if (lenSq == 0) {
            return 0;
        }
        Vector3d ap = new Vector3d();
        ap.sub(p, a);
        return Math.max(0, Math.min(1, ap.dot(ab) / lenSq));
    }

    public static Point3d nearestPointOnLineSeg(Point3d a, Point3d b, Point3d p) {
        return Util3D.linesegPoint(a, b, nearestTOnLineSeg(a, b, p));
    }

    public static double distSqToNearestPtOnLineSeg(Point3d a, Point3d b, Point3d p) {
        return nearestPointOnLineSeg(a, b, p).distanceSquared(p);
    }
}
