// Stand-in for the maker's thunderheadeng library, which no registry serves: a group of buttons of which one is selected.
package thunderheadeng.gui;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

public class guiButtonGroup extends ButtonGroup {
    public guiButtonGroup(AbstractButton[] buttons) {
        for (AbstractButton button : buttons) {
            add(button);
        }
    }
}
