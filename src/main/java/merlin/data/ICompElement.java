package merlin.data;

/**
 * An element that a Composite can hold.
 */
public interface ICompElement extends IMerlinObj {
	/** Returned by getProperty for a property the element does not have. */
	Object NOT_SUPPORTED = new Object();
}
