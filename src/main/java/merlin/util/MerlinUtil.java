package merlin.util;

import java.awt.Color;
import java.util.Random;

/**
 * Helpers shared by the model and its views.
 */
public class MerlinUtil {
	private static final Random s_colorRand = new Random();

	/** A new random, fairly bright colour for an occupant display. */
	public static Color newRandomOccColor() {
		return Color.getHSBColor(s_colorRand.nextFloat(), 0.7f, 0.9f);
	}
}
