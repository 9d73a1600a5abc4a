package merlin.data;

import java.io.Serializable;

/**
 * Base of the model objects: raises change events on the data that holds the object.
 */
public abstract class AMerlinObj implements IMerlinObj, Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	private transient MerlinData d_domain;
	private transient int d_pauseCount;

	/** The data that holds this object, or null while it is not in the data's tree. */
	public Object getDomain() {
		return d_domain;
	}

	void setDomain(MerlinData domain) {
		d_domain = domain;
	}

	protected void changedEvt() {
		if (d_pauseCount == 0 && d_domain != null) {
			d_domain.getEvents().fire(this);
		}
	}

	protected void changedEvt(Object prop) {
		changedEvt();
	}

	/** Holds back change events until the matching resumeUpdates. */
	public void pauseUpdates() {
		d_pauseCount++;
	}

	/** Ends a pause; the outermost one raises a single change event. */
	public void resumeUpdates() {
		if (--d_pauseCount == 0) {
			changedEvt();
		}
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
