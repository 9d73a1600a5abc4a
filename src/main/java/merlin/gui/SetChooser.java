/*
 * Shows a chosen subset of the objects of one class found under a composite root as a single HTML
 * label, and lets the user change that subset in a modal checkbox dialog. The panel keeps a
 * filtered, sorted list of available objects and the chosen set. A null set means mixed, and an
 * empty set means "any" when allowed. It observes data events and rebuilds the available list when
 * objects of its class change, pruning the selection to match. The dialog builds its table from
 * the available list and the current set, and on OK returns a new set, which the panel stores and
 * marks modified.
 */
package merlin.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import merlin.Intl;
import merlin.MerlinApp;
import merlin.data.Composite;
import merlin.data.ICompElement;
import merlin.data.IMerlinObj;
import merlin.data.MerlinData;
import merlin.util.MerlinUtil;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.IListenerStripper;
import thunderheadeng.gui.LinkStatus;
import thunderheadeng.gui.Modifiable;
import thunderheadeng.gui.guiButtonGroup;
import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.gui.guiRadioButton;
import thunderheadeng.gui.table.guiTable;
import thunderheadeng.util.Events;
import thunderheadeng.util.Filters;
import thunderheadeng.util.IEventObserver;
import thunderheadeng.util.LinkedIdentityHashSet;
import thunderheadeng.util.theUtil;

/**
 * T is the class of object being chosen. The modified flag records user edits made since the last
 * setObjs call, and update ties the panel to data events.
 */
public class SetChooser<T extends IMerlinObj> extends guiPanel implements Modifiable, IEventObserver
{
	private static final long serialVersionUID = 1L;

	protected final MerlinData d_data;
	protected boolean d_modified = false;

	private final JEditorPane d_editor;
	protected final String d_desc;
	private final String d_emptyDesc;

	protected final Composite<? extends ICompElement> d_root;
	protected final Class<T> d_clazz;
	protected Predicate<? super T> d_filter;
	protected boolean d_anyAllowed;
	private Comparator<T> d_sorter;
	/**
	 * Rebuilt only by updateAvailable. It supplies the dialog's rows and decides whether the label
	 * is a clickable link.
	 */
	protected List<T> d_availObjs;
	/**
	 * Null means mixed. An empty set means "any" when d_anyAllowed is true, and the empty
	 * description otherwise. It starts as the shared immutable empty set.
	 */
	protected Set<T> d_objs;
	private boolean d_showGroupsAllowed;
	private boolean d_showGroupsAsDefault;
	
	/**
	 * A null availFilter becomes an accept-all filter for clazz. updateAvailable runs last because
	 * updateDesc needs both d_editor and d_filter to be set.
	 */
	public SetChooser(MerlinData md, String desc, String emptyDesc, boolean anyAllowed, boolean showGroupsAllowed, boolean showGroupsAsDefault, Composite<? extends ICompElement> root, Class<T> clazz, Predicate<? super T> availFilter) {
		d_data = md;
		d_desc = desc;
		d_emptyDesc = emptyDesc;
		d_anyAllowed = anyAllowed;
		d_showGroupsAllowed = showGroupsAllowed;
		d_showGroupsAsDefault = showGroupsAsDefault;
		d_root = root;
		d_clazz = clazz;
		d_sorter = new MerlinUtil.SortByName<T>();
		d_objs = Collections.EMPTY_SET;
		d_filter = availFilter == null ? Filters.acceptAll(clazz) : availFilter;
		
		d_editor = guiUtil.newHTMLLabel();
		d_editor.addHyperlinkListener(new HyperlinkListener() {
			@Override
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					// Activation is ignored while the label is disabled, so disabling the panel
					// also blocks the dialog.
					if (d_editor.isEnabled()) {
						edit();
					}
				}
			}
		});
		
		GridBagHelper gb = new GridBagHelper(this);
		gb.addRow(d_editor, 1.0);
		gb.finalizeRows();
		
		d_data.getEvents().addObserver(this);
		
		updateAvailable();
	}

	/**
	 * Passing the current sorter does nothing. A null sorter makes getAllAvailableObjs fall back
	 * to MerlinUtil.getSorter.
	 */
	public void setSorter(Comparator<T> sorter) {
		if (Objects.equals(d_sorter, sorter)) return;
		d_sorter = sorter;
		updateAvailable();
	}
	
	protected void edit() {
		Window parent = guiUtil.getWindow(this);
		ObjDlg<T> dlg = new ObjDlg<T>(parent, d_desc, d_root, d_anyAllowed, d_showGroupsAllowed, d_showGroupsAsDefault);
		dlg.setObjs(d_availObjs, d_objs);
		// Only OK applies the selection; any other result leaves the current one unchanged.
		if (dlg.doModal() != guiDialog.OK_BUTTON) return;
		// setObjs clears d_modified, so the flag must be set after it.
		this.setObjs(dlg.getObjs(d_clazz));
		d_modified = true;
		getComm().touch(this);
	}
	
	@Override
	public void update(Events events) {
		// Events that do not affect d_clazz leave the available list and selection untouched.
		if (events.isAffected(d_clazz)) {
			updateAvailable();
		}
	}
	
	protected void updateAvailable() {
		d_availObjs = getAllAvailableObjs();
		// A null (mixed) or empty selection is kept as is. Otherwise the set is copied before
		// retainAll, so a set handed to setObjs is never changed here; objects no longer available
		// are then dropped from the selection. A choice that loses them all turns mixed where
		// "Any" is allowed, as empty would then mean any.
		if (d_objs != null && !d_objs.isEmpty()) {
			d_objs = new LinkedIdentityHashSet<T>(d_objs);
			d_objs.retainAll(d_availObjs);
			if (d_objs.isEmpty() && d_anyAllowed) d_objs = null;
		}
		updateDesc();
	}
	
	@Override
	public void setModified(boolean modified) {
		d_modified = modified;
		super.setModified(modified);
	}

	@Override
	public boolean isModified() {
		return d_modified;
	}

	protected List<T> getAllAvailableObjs() {
		List<T> all = new ArrayList<T>();
		// Walks every member of d_clazz nested under d_root and keeps those the filter accepts, so
		// changing the filter or root contents changes the rows the dialog offers.
		for (T obj : d_root.getDeepMembers(d_clazz)) {
			if (d_filter.test(obj)) {
				all.add(obj);
			}
		}
		Collections.sort(all, d_sorter != null ? d_sorter : MerlinUtil.getSorter(d_data, all));
		return all;
	}

	public void setFilter(Predicate<? super T> filter) {
		if (Objects.equals(d_filter, filter)) return;
		d_filter = filter;
		updateAvailable();
	}
	
	/**
	 * Only the text is redrawn and the selection is kept. An empty set therefore switches between
	 * showing "any" and showing the empty description.
	 */
	public void setAnyAllowed(boolean anyAllowed) {
		d_anyAllowed = anyAllowed;
		updateDesc();
	}

	/**
	 * The set is stored as given, without pruning against the available objects, and the modified
	 * flag is cleared.
	 */
	public void setObjs(Set<T> objs) {
		d_objs = objs;
		updateDesc();
		d_modified = false;
	}
	
	public Set<T> getObjs() {
		return d_objs;
	}

	/**
	 * Returns the available objects that the current selection does not contain.
	 */
	public Set<T> getUnselectedObjs() {
		return theUtil.filter(d_availObjs, o -> !d_objs.contains(o));
	}
	
	/**
	 * Orders by name, ignoring case, for the label text only. The label stays alphabetical
	 * whatever sorter the available list uses. INSTANCE is typed on IMerlinObj so that it serves
	 * any T.
	 */
	protected static class ObjSorter<T extends IMerlinObj> implements Comparator<T> {
		public static final ObjSorter<IMerlinObj> INSTANCE = new ObjSorter<IMerlinObj>();
		
		@Override
		public int compare(T o1, T o2) {
			return MerlinUtil.getName(o1).compareToIgnoreCase(MerlinUtil.getName(o2));
		}		
	}

	/**
	 * For a chosen set the names are sorted and joined: objects named "beta" and "Alpha" give
	 * "Alpha; beta". The text is then passed through guiUtil.shorten with a limit of 100 and the
	 * label's font metrics. When shortening changed it, the full text becomes the tool tip.
	 */
	protected void updateDesc() {
		String desc = null;
		if (d_objs == null) {
			desc = Intl.intl("[mixed]");
		} else if (d_objs.isEmpty()) {
			String emptyDesc = d_anyAllowed ? Intl.intl("any") : d_emptyDesc;
			desc = "[" + emptyDesc  + "]";
		} else {
			List<T> objs = new ArrayList<T>(d_objs);
			Collections.sort(objs, ObjSorter.INSTANCE);
			desc = "";
			for (IMerlinObj obj : objs) {
				if (!desc.isEmpty()) {
					desc += "; ";
				}
				desc += MerlinUtil.getName(obj);
			}
		}
		FontMetrics fm = d_editor.getFontMetrics(d_editor.getFont());
		String displayDesc = guiUtil.shorten(desc, 100, fm);
		boolean isShortened = !displayDesc.equals(desc);
		// With no available objects the text is left plain, so there is no link and the dialog
		// cannot be opened.
		if (!d_availObjs.isEmpty()) {
			displayDesc = "<html><a href=\"blank\">" + displayDesc + "</a></html>";
		}
		d_editor.setText(displayDesc);
		
		// tool tip shows the full list when the label text is shortened
		if (isShortened) {
			d_editor.setToolTipText(desc);
		} else {
			d_editor.setToolTipText(null);
		}
	}

	/**
	 * Modal dialog with Any and Choose radio buttons above a two-column table. Column 0 holds a
	 * Boolean checkbox, column 1 holds the object itself, and a header checkbox checks or clears
	 * every row.
	 */
	private static class ObjDlg<T extends IMerlinObj> extends guiDialog
	{
		private static final long serialVersionUID = 1L;

		private final guiRadioButton d_anyBtn;
		private final guiRadioButton d_chooseBtn;
		private final guiTable d_table;
		private final BooleanRenderer d_enabledRend;
		private final Composite<? extends ICompElement> d_root;
		private final boolean d_anyAllowed;
		private final guiLabel d_countLbl;
		/**
		 * Holds a single permit, taken by the header "check all" action and by
		 * handleTableChanged's header sync. Whichever path holds it makes the other skip its
		 * header work.
		 */
		private final Semaphore d_lock;

		public ObjDlg(Window parent, String desc, Composite<? extends ICompElement> root, boolean anyAllowed, boolean showGroupsAllowed, boolean showGroupsAsDefault) {
			super(parent, desc, OK_BUTTON | CANCEL_BUTTON);
			d_root = root;
			d_anyAllowed = anyAllowed;
			d_anyBtn = new guiRadioButton(Intl.intl("Any"));
			d_chooseBtn = new guiRadioButton(Intl.intl("Choose"));
			d_lock = new Semaphore(1);
			// The initial text is replaced by handleTableChanged once setObjs fills the table.
			d_countLbl = new guiLabel("test");
			d_countLbl.setFont(d_countLbl.getFont().deriveFont(Font.BOLD));
			new guiButtonGroup(new AbstractButton[] { d_anyBtn, d_chooseBtn });
			
			// With "any" disallowed, both radio buttons are hidden and Choose is preselected, so
			// getObjs reads the table unless setObjs clears the buttons for a mixed set.
			if (!d_anyAllowed) {
				d_anyBtn.setVisible(false);
				d_chooseBtn.setVisible(false);
				d_chooseBtn.setSelected(true);
			} else {
				d_anyBtn.setVisible(true);
				d_chooseBtn.setVisible(true);
				d_chooseBtn.setSelected(false);
			}
			
			ObjTableModel tm = new ObjTableModel();
			tm.setColumnCount(2);
			d_table = new guiTable(tm, JTable.AUTO_RESIZE_OFF);

			d_table.setRowSelectionAllowed(true);
			d_table.setColumnSelectionAllowed(false);
			d_table.setShowVerticalLines(false);
			d_enabledRend = new BooleanRenderer();

			// array used to allow modification by inner classes
			final boolean[] showPath = new boolean[1];
			showPath[0] = showGroupsAsDefault;
			
			TableColumn enabledCol = d_table.getColumnModel().getColumn(0);
			// The header cell of the checkbox column is drawn by BooleanRenderer, making it a
			// "check all" box.
			enabledCol.setHeaderValue(Boolean.FALSE);
			enabledCol.setHeaderRenderer(d_enabledRend);
			enabledCol.setCellRenderer(d_table.getDefaultRenderer(Boolean.class));
			enabledCol.setCellEditor(d_table.getDefaultEditor(Boolean.class));
			
			TableColumn objCol = d_table.getColumnModel().getColumn(1);
			objCol.setHeaderValue(desc);
			
			// clicking an object in its column toggles the checkbox
			MouseAdapter selColList = new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (SwingUtilities.isLeftMouseButton(e)) {
						int col = d_table.columnAtPoint(e.getPoint());
						if (col == 1) {
							int row = d_table.rowAtPoint(e.getPoint());
							Boolean val = (Boolean)d_table.getValueAt(row, 0);
							val = (val != null) ? !val : true;
							d_table.setValueAt(val, row, 0);
						}
					}
				}
			};
			d_table.addMouseListener(selColList);
			
			objCol.setCellRenderer(new DefaultTableCellRenderer() {
                private static final long serialVersionUID = 1L;

                @Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
					Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					setText(format((IMerlinObj)value, showPath[0], d_root));
					return comp;
				}
			});
			d_enabledRend.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// If the permit is taken, another header update is running and this click is
					// dropped. Model listeners are stripped during the loop, so the rows change
					// without one handleTableChanged per row. The permit is released before
					// handleTableChanged runs, because otherwise its tryAcquire would fail and the
					// header would not sync. The table is itself a model listener, so it is
					// repainted explicitly.
					if (!d_lock.tryAcquire()) return;
					
					IListenerStripper listeners = stripModelListeners(d_table);
					for (int m = 0; m < d_table.getModel().getRowCount(); m++) {
						d_table.setValueAt(d_enabledRend.isSelected(), m, 0);
					}
					d_lock.release();
					listeners.restore();
					handleTableChanged();
					d_table.getTableHeader().repaint();
					d_table.repaint();
				}	
			});
			
			// Every cell change refreshes the count label and the header checkbox.
			d_table.getModel().addTableModelListener(new TableModelListener () {
				@Override
				public void tableChanged(TableModelEvent e) {
					handleTableChanged();
				}		
			});

			// The renderer reads showPath[0] on each paint, so a repaint is enough to switch
			// between plain names and group paths.
			guiCheckBox showPathBox = new guiCheckBox(Intl.intl("Show groups"), showPath[0]);
			showPathBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					showPath[0] = showPathBox.isSelected();
					d_table.repaint();
				}
			});

			LinkStatus.link(d_chooseBtn, new Component[] { d_table, d_countLbl, showPathBox } );
			
			JScrollPane sp = new JScrollPane(d_table);
			// Group paths make rows longer, so the scroll pane starts wider when they are shown by
			// default.
			if (showPath[0]) {
				sp.setPreferredSize(new Dimension(300, 150));
			} else {
				sp.setPreferredSize(new Dimension(150, 120));
			}
			
			GridBagHelper gb = new GridBagHelper(getDialogPane());
			gb.addRow(d_anyBtn);
			gb.addRow(d_chooseBtn);
			gb.indent();
			gb.addRow(sp, new double[] { 1.0, 1.0 });
			gb.addRow(d_countLbl);
			if (showGroupsAllowed) {
				gb.addRow(showPathBox);
			}
			enabledCol.sizeWidthToFit();
			setResizable(true);
		}
		
		/**
		 * The count label always updates: 1 gives "1 object selected." and 3 gives "3 objects
		 * selected.". The header is synced only if the permit is free. With zero rows,
		 * areAllEnabled returns true because the count of 0 equals the row count of 0.
		 */
		private void handleTableChanged() {
			int count = getEnabledCount();
			String text = count == 1 ? Intl.intl("1 object selected.") : String.format(Intl.intl("%d objects selected."), count);
			d_countLbl.setText(text);
			
			if (!d_lock.tryAcquire()) return;
			
			boolean allEnabled = areAllEnabled();
			d_enabledRend.setSelected(allEnabled);
			d_table.getTableHeader().repaint();

			d_lock.release();					
		}
		
		// object name, optionally preceded by the names of its enclosing groups
		private static <T extends IMerlinObj> String format(T mobj, boolean showPath, Composite<? extends ICompElement> root) {
			MerlinData md = MerlinApp.getApp().getData();

			if (showPath) {
				Object[] path = md.hierarchy.getPath(mobj, root, false);
				String desc = "";
				for (int m=0; m<path.length; m++) {
					Object obj = path[m];
					if (obj instanceof IMerlinObj) {
						String name = MerlinUtil.getName((IMerlinObj)obj);
						if (name != null && !name.isEmpty()) {
							if (!desc.isEmpty()) {
								desc += "->";
							}
							desc += name;
						
						}
					}
				}
				
				return desc;
			} else {		
				return MerlinUtil.getName(mobj);
			}
		}		
		
		private static class ObjTableModel extends DefaultTableModel
		{
			private static final long serialVersionUID = 1L;

			/**
			 * Only the checkbox column is editable. Object cells change selection through the
			 * click handler instead.
			 */
			public boolean isCellEditable(int row, int column) {
				return column == 0;
			}
		}
		
		/**
		 * The returned handle's restore re-adds the listeners removed here.
		 */
		private IListenerStripper stripModelListeners(JTable table) {
			DefaultTableModel model = (DefaultTableModel)d_table.getModel();
			return guiUtil.stripListeners(model::addTableModelListener, model::getTableModelListeners, model::removeTableModelListener);
		}
		
		/**
		 * Rows are filled with listeners stripped, and the count is then computed once. A null set
		 * leaves every row unchecked. An empty set with "any" allowed checks every row, and
		 * otherwise a row is checked only if the set contains its object. For a null set neither
		 * radio button is selected, so an untouched dialog returns null.
		 */
		public void setObjs(List<T> availObjs, Set<T> objs) {
			DefaultTableModel model = (DefaultTableModel)d_table.getModel();

			IListenerStripper listeners = stripModelListeners(d_table);
			int totalObjCount = availObjs.size();
			model.setRowCount(totalObjCount);
			for (int m = 0; m < availObjs.size(); m++) {
				T obj = availObjs.get(m);
				boolean enabled = objs != null && ((d_anyAllowed && objs.isEmpty()) || objs.contains(obj));
				model.setValueAt(enabled, m,  0);
				model.setValueAt(obj, m,  1);
			}
			listeners.restore();
			
			handleTableChanged();
			
			if (objs == null) {
				d_anyBtn.setSelected(false);
				d_chooseBtn.setSelected(false);
			} else {
				if (objs.isEmpty() && d_anyAllowed) {
					d_anyBtn.setSelected(true);
				} else {
					d_chooseBtn.setSelected(true);
				}
			}
		}
		
		@SuppressWarnings("unchecked")
		public Set<T> getObjs(Class<?> clazz) {
			if (d_anyBtn.isSelected()) return Collections.EMPTY_SET;
			if (d_chooseBtn.isSelected()) {
				Set<T> objs = new LinkedIdentityHashSet<T>();
				TableModel model = d_table.getModel();
				for (int m = 0; m < model.getRowCount(); m++) {
					Boolean enabled = (Boolean)model.getValueAt(m, 0);
					if (enabled) {
						Object value = model.getValueAt(m, 1);
						if (clazz.isInstance(value)) {
							objs.add((T)value);
						}
					}
				}
				return objs;
			} else {
				return null;
			}
		}
		
		/**
		 * Compares the checked count with the table's row count.
		 */
		private boolean areAllEnabled() {
			return getEnabledCount() == d_table.getRowCount();
		}
		
		/**
		 * Null cells count as unchecked.
		 */
		private int getEnabledCount() {
			int count = 0;
			for (int m = 0; m < d_table.getRowCount(); m++) {
				Boolean val = (Boolean)d_table.getValueAt(m, 0);
				if (val != null && val.booleanValue()) count++;
			}
			
			return count;
		}
	}
	
	/**
	 * One JCheckBox instance serves as the header renderer. A rendered header is only a painted
	 * image, so clicks reach it through a mouse listener on the header.
	 */
	private static class BooleanRenderer extends JCheckBox implements TableCellRenderer, MouseListener
	{
		private static final long serialVersionUID = 1L;

		public BooleanRenderer() {
			setHorizontalAlignment(JCheckBox.CENTER);
		}
		
		@Override
		public Component getTableCellRendererComponent(
		    JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			
			// The listener is removed before it is added, so repeated painting leaves exactly one
			// registration.
			if (table != null) {
				JTableHeader header = table.getTableHeader();
				if (header != null) {
					header.removeMouseListener(this);
					header.addMouseListener(this);
				}
			}
			
			return this;
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			// Any click on the header toggles the box and fires its ActionListeners, which run the
			// "check all" action.
			doClick(0);
		}

		@Override
		public void mouseEntered(MouseEvent e) {
		}

		@Override
		public void mouseExited(MouseEvent e) {
		}

		@Override
		public void mousePressed(MouseEvent e) {
		}

		@Override
		public void mouseReleased(MouseEvent e) {
		}		
	}
	
	/**
	 * Returns the class of objects this chooser offers.
	 */
	public Class getObjClass() {
		return d_clazz;
	}
}
