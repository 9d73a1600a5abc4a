/*
 * Holds one name as the object's only property, reachable through getName and setName or through
 * the generic property calls keyed by NAME. A rename raises a change event, and the restore object
 * is a clone whose name restoreFrom copies back.
 */
package merlin.data;

import java.util.Objects;
import java.util.Set;

import thunderheadeng.util.Sets;

/**
 * A model object with a name.
 */
public class NamedMerlinObj extends AMerlinObj implements ICompElement {
	private static final long serialVersionUID = 1L;

	public static final Object NAME = "NamedMerlinObj.NAME";
	private static final Set<Object> PROP_TYPES = Sets.fromArrayLHS(NAME);

	private String d_name;

	public NamedMerlinObj() {
	}

	public NamedMerlinObj(String name) {
		d_name = name;
	}

	@Override
	public String getName() {
		return d_name;
	}

	@Override
	public void setName(String name) {
		// Objects.equals accepts null on either side, so an unchanged name, null included, fires
		// no event.
		if (!Objects.equals(name, d_name)) {
			d_name = name;
			changedEvt(NAME);
		}
	}

	@Override
	public Set<Object> getPropTypes(int options) {
		return PROP_TYPES;
	}

	@Override
	public Object getProperty(Object property) {
		// Keys match by identity with NAME, not by string equality, and any other key reads as
		// NOT_SUPPORTED.
		return property == NAME ? getName() : NOT_SUPPORTED;
	}

	@Override
	public <T> void setProperty(Object property, T value) {
		if (property == NAME) {
			setName((String) value);
		}
	}

	@Override
	public Object getRestoreObj() {
		return clone();
	}

	@Override
	public void restoreFrom(Object obj) {
		if (obj instanceof NamedMerlinObj) {
			setName(((NamedMerlinObj) obj).d_name);
		}
	}
}
