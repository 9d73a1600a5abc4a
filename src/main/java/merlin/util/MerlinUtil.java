package merlin.util;

import java.awt.Color;
import java.io.Serializable;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import merlin.data.IMerlinObj;
import merlin.data.MerlinData;

/**
 * Helpers shared by the model and its views.
 */
public class MerlinUtil {
	private static final Random s_colorRand = new Random();

	/** A new random, fairly bright colour for an occupant display. */
	public static Color newRandomOccColor() {
		return Color.getHSBColor(s_colorRand.nextFloat(), 0.7f, 0.9f);
	}

	/** The object's name; a nameless object reads as an empty name. */
	public static String getName(IMerlinObj obj) {
		return Objects.toString(obj.getName(), "");
	}

	/** Orders objects by name, ignoring case. */
	public static class SortByName<T extends IMerlinObj> implements Comparator<T>, Serializable {
		private static final long serialVersionUID = 1L;

		@Override
		public int compare(T o1, T o2) {
			return String.CASE_INSENSITIVE_ORDER.compare(getName(o1), getName(o2));
		}
	}

	/** The order in which the data lists these objects: by name. */
	public static <T extends IMerlinObj> Comparator<T> getSorter(MerlinData md, List<T> objs) {
		return new SortByName<T>();
	}
}
