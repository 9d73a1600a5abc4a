package inferno.data2;

import java.io.Serializable;
import java.util.Objects;

/**
 * A change of walking speed on a stretch of terrain.
 */
public class SpeedModifier implements Serializable {
	static final long serialVersionUID = 1L;

	public enum Type {
		/** The speed is multiplied by the value, so distance costs distance / value. */
		FACTOR
	}

	public final Type type;
	public final double value;

	public SpeedModifier(Type type, double value) {
		this.type = type;
		this.value = value;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SpeedModifier && ((SpeedModifier) obj).type == type && ((SpeedModifier) obj).value == value;
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, value);
	}
}
