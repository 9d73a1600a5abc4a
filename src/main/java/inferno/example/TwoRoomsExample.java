package inferno.example;

import inferno.data2.ANode;
import inferno.data2.Mesh;
import inferno.data2.Tri;
import inferno.data2.TriPoint;
import inferno.sim.path.PathGen;

import java.util.List;

import javax.vecmath.Point3d;

/**
 * Builds two 4 m square rooms side by side, joined by a 1 m door in the wall between them, with
 * an exit in the far wall, and finds a path across them.
 */
public class TwoRoomsExample {
	/** Vertex indexes of the door's and the exit's edges. */
	public static final int[] DOOR = { 2, 3 }, EXIT = { 7, 8 };

	public static Mesh newMesh() {
		double[][] points = { { 0, 0, 0 }, { 4, 0, 0 }, { 4, 1, 0 }, { 4, 2, 0 }, { 4, 4, 0 }, { 0, 4, 0 },
				{ 4, 0, 0 }, { 8, 0, 0 }, { 8, 4, 0 }, { 4, 4, 0 } };
		// The wall corners at (4, 0) and (4, 4) are two vertices each, so only the door joins the rooms.
		int[][] tris = { { 0, 1, 2 }, { 0, 2, 3 }, { 0, 3, 4 }, { 0, 4, 5 },
				{ 7, 8, 9 }, { 7, 9, 3 }, { 7, 3, 2 }, { 7, 2, 6 } };
		Mesh mesh = new Mesh(points, tris);
		ANode left = new ANode("Left room", false);
		ANode right = new ANode("Right room", false);
		for (Tri tri : mesh.tris) {
			tri.node = tri.id < 4 ? left : right;
		}
		new ANode("Door", false, List.of(mesh.getEdge(DOOR[0], DOOR[1])));
		new ANode("Exit", true, List.of(mesh.getEdge(EXIT[0], EXIT[1])));
		return mesh;
	}

	public static void main(String[] args) {
		Mesh mesh = newMesh();
		Point3d start = new Point3d(1, 3, 0);
		Point3d goal = new Point3d(7, 3, 0);
		double radius = 0.25;
		PathGen.IPathResult path = PathGen.getPath(mesh, mesh.getTri(start), null, null, start,
				new PathGen.PointGoal(new TriPoint(mesh.getTri(goal), goal)), radius, Double.MAX_VALUE,
				pc -> true, null);
		for (TriPoint p : path.getPoints()) {
			System.out.println(p.p);
		}
		System.out.printf("length: %.3f m%n", path.getLength());
	}
}
