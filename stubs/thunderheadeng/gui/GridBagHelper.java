// Stand-in for the maker's thunderheadeng library, which no registry serves: lays components out one row each in a GridBagLayout.
package thunderheadeng.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;

public class GridBagHelper {
    private static final int INDENT = 20;

    private final Container d_container;
    private int d_row;
    private int d_indent;
    private boolean d_grows;

    public GridBagHelper(Container container) {
        d_container = container;
        container.setLayout(new GridBagLayout());
    }

    public void addRow(Component comp) {
        addRow(comp, new double[] { 0.0, 0.0 });
    }

    public void addRow(Component comp, double weightx) {
        addRow(comp, new double[] { weightx, 0.0 });
    }

    /** weights holds the horizontal and the vertical weight. */
    public void addRow(Component comp, double[] weights) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = d_row++;
        c.weightx = weights[0];
        c.weighty = weights[1];
        c.anchor = GridBagConstraints.WEST;
        c.fill = weights[1] > 0 ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(2, 2 + d_indent, 2, 2);
        d_grows |= weights[1] > 0;
        d_container.add(comp, c);
    }

    /** Indents the rows that follow. */
    public void indent() {
        d_indent += INDENT;
    }

    /** Takes up the spare height below the rows, unless a row already grows. */
    public void finalizeRows() {
        if (!d_grows) {
            addRow(Box.createGlue(), new double[] { 0.0, 1.0 });
        }
    }
}
