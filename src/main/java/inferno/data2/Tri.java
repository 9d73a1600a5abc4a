package inferno.data2;

import inferno.sim.path.PathGen;

import java.io.Serializable;

import javax.vecmath.Point3d;

/**
 * A triangle of the navigation mesh, in the room given by node.
 */
public class Tri implements Serializable {
	static final long serialVersionUID = 1L;

	public final int id;
	public final Vertex[] vertices;
	/** The edges in order: v0-v1, v1-v2, v2-v0. */
	public final WingedEdge[] edges = new WingedEdge[3];
	/** One per edge, with the tri beyond it, null where there is none. */
	public final PathGen.SearchConnection[] searchConnections = new PathGen.SearchConnection[3];
	/** The room that holds the tri. */
	public ANode node;
	/** The terrain's effect on speed, or null for plain floor. */
	public SpeedModifier terrain;

	public Tri(int id, Vertex v0, Vertex v1, Vertex v2) {
		this.id = id;
		this.vertices = new Vertex[] { v0, v1, v2 };
	}

	public SpeedModifier getSpeedModifier() {
		return terrain;
	}

	public Point3d centroid() {
		Point3d c = new Point3d(vertices[0].p);
		c.add(vertices[1].p);
		c.add(vertices[2].p);
		c.scale(1.0 / 3);
		return c;
	}

	/** Whether the point lies in the tri or on its border, seen from above. */
	public boolean contains(Point3d p) {
		double area = Mesh.cross(vertices[0].p, vertices[1].p, vertices[2].p);
		for (int i = 0; i < 3; i++) {
			if (Mesh.cross(vertices[i].p, vertices[(i + 1) % 3].p, p) * Math.signum(area) < -1e-9) {
				return false;
			}
		}
		return true;
	}
}
