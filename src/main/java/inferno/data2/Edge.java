package inferno.data2;

import java.io.Serializable;

import javax.vecmath.Point3d;

/**
 * The straight segment between two vertices, with parameter t running from n1 (0) to n2 (1).
 */
public class Edge implements Serializable {
	static final long serialVersionUID = 1L;

	public final Vertex n1;
	public final Vertex n2;

	public Edge(Vertex n1, Vertex n2) {
		this.n1 = n1;
		this.n2 = n2;
	}

	public double length() {
		return n1.p.distance(n2.p);
	}

	public Point3d get(double t) {
		Point3d p = new Point3d();
		p.interpolate(n1.p, n2.p, t);
		return p;
	}

	public Point3d midpoint() {
		return get(0.5);
	}
}
