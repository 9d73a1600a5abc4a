// Stand-in for the maker's thunderheadeng library, which no registry serves: 2D vector helpers.
package thunderheadeng.geometry;

import javax.vecmath.Point2d;
import javax.vecmath.Vector2d;

public class Util2D {
    /** The vector from a to b. */
    public static Vector2d vector(Point2d a, Point2d b) {
        return new Vector2d(b.x - a.x, b.y - a.y);
    }

    /** from + t * dir. */
    public static Point2d linePoint(Point2d from, Vector2d dir, double t) {
        return new Point2d(from.x + t * dir.x, from.y + t * dir.y);
    }
}
