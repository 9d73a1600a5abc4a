/*
 * Pairs a point with a mesh tri; two pairs are equal only when they hold the very same tri object
 * and exactly equal coordinates.
 */
package inferno.data2;

import java.io.Serializable;
import java.util.Objects;

import javax.vecmath.Point3d;

/**
 * A point and the tri that holds it.
 */
public class TriPoint implements Serializable {
	static final long serialVersionUID = 1L;

	public final Tri tri;
	public final Point3d p;

	public TriPoint(Tri tri, Point3d p) {
		this.tri = tri;
		this.p = p;
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this || (obj instanceof TriPoint && ((TriPoint) obj).tri == tri && ((TriPoint) obj).p.equals(p));
	}

	@Override
	public int hashCode() {
		// Hashes the tri by identity to match the == test in equals, so equal pairs always hash
		// alike.
		return Objects.hash(System.identityHashCode(tri), p);
	}

	@Override
	public String toString() {
		return p.toString();
	}
}
