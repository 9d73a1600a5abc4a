// Stand-in for the maker's thunderheadeng library, which no registry serves: a label.
package thunderheadeng.gui;

import javax.swing.JLabel;

public class guiLabel extends JLabel {
    public guiLabel(String text) {
        super(text);
    }
}
