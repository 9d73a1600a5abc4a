package inferno.data2;

/**
 * The way a door edge is crossed: POSITIVE enters the edge's t2, NEGATIVE its t1.
 */
public enum DoorDir {
	POSITIVE, NEGATIVE
}
