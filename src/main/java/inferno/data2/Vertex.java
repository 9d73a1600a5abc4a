/*
 * Holds a mesh corner's position and id; Mesh gives each vertex its index in the points array as
 * id.
 */
package inferno.data2;

import java.io.Serializable;

import javax.vecmath.Point3d;

/**
 * A corner of the navigation mesh.
 */
public class Vertex implements Serializable {
	static final long serialVersionUID = 1L;

	public final int id;
	public final Point3d p;

	public Vertex(int id, Point3d p) {
		this.id = id;
		this.p = p;
	}
}
