// Stand-in for the maker's thunderheadeng library, which no registry serves: a table that fits its columns to their contents.
package thunderheadeng.gui.table;

import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class guiTable extends JTable {
    public guiTable(TableModel model, int autoResizeMode) {
        super(model);
        setAutoResizeMode(autoResizeMode);
    }

    /** Fits the columns before each paint, since rows and what the renderers show change without a layout. */
    @Override
    protected void paintComponent(Graphics g) {
        fitColumns();
        super.paintComponent(g);
    }

    private void fitColumns() {
        for (int col = 0; col < getColumnCount(); col++) {
            TableColumn column = getColumnModel().getColumn(col);
            TableCellRenderer header = column.getHeaderRenderer() != null ? column.getHeaderRenderer()
                    : getTableHeader().getDefaultRenderer();
            int width = header.getTableCellRendererComponent(this, column.getHeaderValue(), false, false, -1, col)
                    .getPreferredSize().width;
            for (int row = 0; row < getRowCount(); row++) {
                width = Math.max(width, prepareRenderer(getCellRenderer(row, col), row, col).getPreferredSize().width);
            }
            width = Math.max(width + getIntercellSpacing().width, column.getMinWidth());
            if (column.getWidth() != width) {
                column.setPreferredWidth(width);
                column.setWidth(width);
            }
        }
    }
}
