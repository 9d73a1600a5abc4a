// Stand-in for the maker's thunderheadeng library, which no registry serves: a table.
package thunderheadeng.gui.table;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class guiTable extends JTable {
    public guiTable(TableModel model, int autoResizeMode) {
        super(model);
        setAutoResizeMode(autoResizeMode);
    }
}
