package inferno.sim;

import inferno.data2.Mesh;

/**
 * What the simulation knows: the navigation mesh.
 */
public class KB {
	private final Mesh d_mesh;

	public KB(Mesh mesh) {
		d_mesh = mesh;
	}

	public Mesh getMesh() {
		return d_mesh;
	}
}
