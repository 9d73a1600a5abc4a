// Stand-in for the maker's thunderheadeng library, which no registry serves: a check box.
package thunderheadeng.gui;

import javax.swing.JCheckBox;

public class guiCheckBox extends JCheckBox {
    public guiCheckBox(String text, boolean selected) {
        super(text, selected);
    }
}
