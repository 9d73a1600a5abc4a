package merlin.gui;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Window;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import thunderheadeng.gui.IListenerStripper;

/**
 * Swing helpers for the views.
 */
public class guiUtil {
	private static final String ELLIPSIS = "...";

	/** A read-only HTML pane that looks like a label and fires link events. */
	public static JEditorPane newHTMLLabel() {
		JEditorPane pane = new JEditorPane("text/html", "");
		pane.setEditable(false);
		pane.setOpaque(false);
		pane.setBorder(null);
		pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		pane.setFont(new JLabel().getFont());
		return pane;
	}

	public static Window getWindow(Component comp) {
		return comp instanceof Window ? (Window) comp : SwingUtilities.getWindowAncestor(comp);
	}

	/** The text cut to fit the width, with an ellipsis where it was cut. */
	public static String shorten(String text, int width, FontMetrics fm) {
		if (fm.stringWidth(text) <= width) {
			return text;
		}
		int len = text.length();
		while (len > 0 && fm.stringWidth(text.substring(0, len) + ELLIPSIS) > width) {
			len--;
		}
		return text.substring(0, len) + ELLIPSIS;
	}

	/** Takes every listener off; restore puts them back. */
	public static <L> IListenerStripper stripListeners(Consumer<L> add, Supplier<L[]> get, Consumer<L> remove) {
		L[] listeners = get.get();
		for (L l : listeners) {
			remove.accept(l);
		}
		return () -> {
			for (L l : listeners) {
				add.accept(l);
			}
		};
	}
}
