package merlin.actions;

import java.awt.Color;

import org.json.simple.JSONArray;

/**
 * Writes model data as JSON.
 */
public class WriteMesh {
	/** The colour as [red, green, blue, alpha], each 0 to 255. */
	@SuppressWarnings("unchecked")
	public static JSONArray convertColorToJSON(Color color) {
		JSONArray rgba = new JSONArray();
		rgba.add(color.getRed());
		rgba.add(color.getGreen());
		rgba.add(color.getBlue());
		rgba.add(color.getAlpha());
		return rgba;
	}
}
