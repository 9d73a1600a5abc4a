/*
 * Checks SetChooser, a component that shows an HTML summary of a chosen set and edits the set in a
 * dialog opened from a link. Each test builds a fresh MerlinData with an app around it and three
 * profiles, one of them inside group G. The tests cover the summary text and tooltip, editing in
 * the dialog through its table, header and buttons, and how the choice follows renames, additions,
 * nested groups and restores in the data. The dialog helper fires the link from the event thread,
 * polls this thread for the dialog, and runs the given actions on the event thread.
 */
package merlin.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import merlin.MerlinApp;
import merlin.data.AssistedEvacTeam;
import merlin.data.Composite;
import merlin.data.MerlinData;
import merlin.data.egress.agents.OccProfile;

import thunderheadeng.util.LinkedIdentityHashSet;

class SetChooserTest {
	private MerlinData md;
	private OccProfile a, b, c;

	@BeforeEach
	void setUp() {
		md = new MerlinData();
		new MerlinApp(md);
		a = new OccProfile("A");
		b = new OccProfile("b");
		c = new OccProfile("C");
		md.profiles.add(c);
		md.profiles.newGroup("G").add(b);
		md.profiles.add(a);
	}

	private SetChooser<OccProfile> chooser(boolean anyAllowed, Predicate<OccProfile> filter) {
		// Only anyAllowed and the filter vary between tests; every other argument is fixed.
		return new SetChooser<>(md, "Profiles", "none", anyAllowed, true, false, md.profiles, OccProfile.class, filter);
	}

	private static String text(SetChooser<?> chooser) {
		// Component 0 is the editor pane holding the HTML summary and its link.
		return ((JEditorPane) chooser.getComponent(0)).getText();
	}

	private static Set<OccProfile> set(OccProfile... objs) {
		// The set compares by identity and keeps insertion order.
		return new LinkedIdentityHashSet<>(List.of(objs));
	}

	@SuppressWarnings("unchecked")
	private static <C extends Component> List<C> find(Container root, Class<C> type, Predicate<C> accept) {
		List<C> found = new ArrayList<>();
		for (Component comp : root.getComponents()) {
			if (type.isInstance(comp) && accept.test((C) comp)) found.add((C) comp);
			if (comp instanceof Container) found.addAll(find((Container) comp, type, accept));
		}
		return found;
	}

	private static AbstractButton button(Container root, String text) {
		return find(root, AbstractButton.class, btn -> text.equals(btn.getText())).get(0);
	}

	private static void click(Component comp, Point p) {
		// dispatchEvent delivers a single left click directly to the component.
		comp.dispatchEvent(new MouseEvent(comp, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
				InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1));
	}

	/** Opens the dialog through the link, lets the actions work on it, and waits until it closes. */
	private static void edit(SetChooser<?> chooser, Consumer<JDialog> actions) throws Exception {
		JEditorPane editor = (JEditorPane) chooser.getComponent(0);
		// The link is fired later on the event thread, so this thread is free to poll for the
		// dialog.
		SwingUtilities.invokeLater(() -> editor.fireHyperlinkUpdate(
				new HyperlinkEvent(editor, HyperlinkEvent.EventType.ACTIVATED, null)));
		JDialog dlg = null;
		// Polls up to 200 times at 50 ms, about 10 seconds, for any JDialog that is showing.
		for (int i = 0; i < 200 && dlg == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) dlg = (JDialog) w;
			}
		}
		assertNotNull(dlg, "the dialog opens");
		JDialog shown = dlg;
		SwingUtilities.invokeAndWait(() -> actions.accept(shown));
		// The empty task runs only after work the actions queued, such as closing the dialog, so
		// the check below sees the final state.
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse(shown.isShowing());
	}

	@Test
	void summaryDescribesTheSelection() {
		SetChooser<OccProfile> chooser = chooser(true, null);
		// A chooser that allows any shows "[any]" as the link text.
		assertTrue(text(chooser).contains("<a href=\"blank\">[any]</a>"), text(chooser));
		chooser.setAnyAllowed(false);
		assertTrue(text(chooser).contains("[none]"));
		// A null set is shown as "[mixed]".
		chooser.setObjs(null);
		assertTrue(text(chooser).contains("[mixed]"));
		chooser.setObjs(set(c, b, a));
		// The summary is sorted by name whatever order the set has.
		assertTrue(text(chooser).contains(">A; b; C<"), text(chooser));
		assertNull(((JEditorPane) chooser.getComponent(0)).getToolTipText());

		OccProfile lengthy = new OccProfile("A profile with a name far too long for the summary");
		md.profiles.add(lengthy);
		chooser.setObjs(set(a, lengthy));
		// When a name is too long, the summary leaves it out and the tooltip holds the full list.
		assertEquals("A; " + lengthy.getName(), ((JEditorPane) chooser.getComponent(0)).getToolTipText());
		assertFalse(text(chooser).contains(lengthy.getName()));

		// A filter that rejects every profile leaves nothing to choose, so no link is shown.
		assertFalse(text(chooser(true, p -> false)).contains("<a"));
	}

	@Test
	void dialogEditsTheSelection() throws Exception {
		SetChooser<OccProfile> chooser = chooser(true, null);
		int[] touched = new int[1];
		chooser.getComm().addTouchListener(comp -> touched[0]++);

		edit(chooser, dlg -> {
			JTable table = find(dlg, JTable.class, t -> true).get(0);
			JLabel count = find(dlg, JLabel.class, l -> l.getText() != null && l.getText().endsWith("selected.")).get(0);
			assertEquals(List.of(a, b, c), List.of(table.getValueAt(0, 1), table.getValueAt(1, 1), table.getValueAt(2, 1)));
			assertTrue(button(dlg, "Any").isSelected());
			assertEquals("3 objects selected.", count.getText());
			// Choose switches from Any to an explicit choice, which the header and cell edits
			// below change.
			button(dlg, "Choose").doClick();

			JTableHeader header = table.getTableHeader();
			table.getColumnModel().getColumn(0).getHeaderRenderer().getTableCellRendererComponent(table, null, false, false, -1, 0);
			// The click on column 0's header clears every check box, taking the count from 3 to 0.
			click(header, new Point(2, 2));
			assertEquals("0 objects selected.", count.getText());
			table.setValueAt(true, 0, 0);
			assertEquals("1 object selected.", count.getText());
			Rectangle cell = table.getCellRect(2, 1, true);
			// A click on row 2's name cell toggles C's check box, so A and C are selected.
			click(table, new Point(cell.x + 2, cell.y + 2));
			assertEquals("2 objects selected.", count.getText());

			Component name = table.prepareRenderer(table.getCellRenderer(1, 1), 1, 1);
			assertEquals("b", ((JLabel) name).getText());
			// Show groups prefixes each name with its group path, so b becomes "G->b".
			button(dlg, "Show groups").doClick();
			name = table.prepareRenderer(table.getCellRenderer(1, 1), 1, 1);
			assertEquals("G->b", ((JLabel) name).getText());
			button(dlg, "OK").doClick();
		});
		// OK commits A and C, marks the chooser modified and notifies touch listeners exactly
		// once.
		assertEquals(set(a, c), chooser.getObjs());
		assertTrue(chooser.isModified());
		assertEquals(1, touched[0]);

		chooser.setModified(false);
		// Cancel throws away the switch to Any and leaves modified false.
		edit(chooser, dlg -> {
			button(dlg, "Any").doClick();
			button(dlg, "Cancel").doClick();
		});
		assertEquals(set(a, c), chooser.getObjs());
		assertFalse(chooser.isModified());

		edit(chooser, dlg -> {
			button(dlg, "Any").doClick();
			button(dlg, "OK").doClick();
		});
		// Any that is committed with OK is stored as an empty set.
		assertTrue(chooser.getObjs().isEmpty());
	}

	@Test
	void followsTheData() {
		SetChooser<OccProfile> chooser = chooser(false, p -> p.getName().startsWith("A"));
		OccProfile a2 = new OccProfile("A2");
		md.profiles.add(a2);
		chooser.setObjs(set(a, a2));
		// After the rename a2 no longer passes the filter and drops out of the selection.
		a2.setName("Z");
		assertEquals(set(a), chooser.getObjs());
		assertTrue(chooser.getUnselectedObjs().isEmpty());

		OccProfile a3 = new OccProfile("A3");
		((Composite<?>) md.profiles.getMembers().get(1)).add(a3);
		assertEquals(Set.of(a3), chooser.getUnselectedObjs());

		SetChooser<OccProfile> anyAllowed = chooser(true, p -> p.getName().startsWith("A"));
		anyAllowed.setObjs(set(a));
		a.setName("Z");
		// Losing every object gives null (mixed), not the empty set that stands for any.
		assertNull(anyAllowed.getObjs(), "a choice that loses every object does not become any");
	}

	@Test
	void groupsAndRestoresReachTheChooser() {
		SetChooser<AssistedEvacTeam> chooser = new SetChooser<>(md, "Teams", "none", false, true, false,
				md.assistedEvacTeams, AssistedEvacTeam.class, null);
		Composite<AssistedEvacTeam> south = new Composite<>("South Wing");
		AssistedEvacTeam echo = new AssistedEvacTeam("Echo Guides");
		south.add(echo);
		md.assistedEvacTeams.add(south);
		// A team inside a nested group is still offered as unselected.
		assertTrue(chooser.getUnselectedObjs().contains(echo));

		Object snapshot = md.assistedEvacTeams.getRestoreObj();
		AssistedEvacTeam foxtrot = new AssistedEvacTeam("Foxtrot Runners");
		md.assistedEvacTeams.add(foxtrot);
		chooser.setObjs(new LinkedIdentityHashSet<>(List.of(foxtrot, echo)));
		// Restoring the snapshot removes foxtrot, so it leaves both the selection and the
		// unselected list.
		md.assistedEvacTeams.restoreFrom(snapshot);
		assertEquals(Set.of(echo), chooser.getObjs());
		assertFalse(chooser.getUnselectedObjs().contains(foxtrot));
	}
}
