package merlin.data;

import java.util.Set;

/**
 * An object of the model data, with named properties that can be read, set and restored.
 */
public interface IMerlinObj {
	String getName();

	void setName(String name);

	Set<Object> getPropTypes(int options);

	Object getProperty(Object property);

	<T> void setProperty(Object property, T value);

	/** A copy of the current state that restoreFrom can take back. */
	Object getRestoreObj();

	void restoreFrom(Object obj);
}
