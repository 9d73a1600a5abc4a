// Stand-in for the maker's thunderheadeng library, which no registry serves: 2D nearest-point queries.
package thunderheadeng.geometry;

import javax.vecmath.Point2d;
import javax.vecmath.Vector2d;

public class Inter2D {
    /** The t of the point on the line from + t * dir nearest p. */
    public static double nearestTOnLine(Point2d from, Vector2d dir, Point2d p) {
        return ((p.x - from.x) * dir.x + (p.y - from.y) * dir.y) / dir.lengthSquared();
    }
}
