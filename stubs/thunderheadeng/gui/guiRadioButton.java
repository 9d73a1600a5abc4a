// Stand-in for the maker's thunderheadeng library, which no registry serves: a radio button.
package thunderheadeng.gui;

import javax.swing.JRadioButton;

public class guiRadioButton extends JRadioButton {
    public guiRadioButton(String text) {
        super(text);
    }
}
