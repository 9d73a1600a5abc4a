// Stand-in for the maker's thunderheadeng library, which no registry serves: ties components' enabled state to a button.
package thunderheadeng.gui;

import java.awt.Component;

import javax.swing.AbstractButton;

public class LinkStatus {
    /** The components are enabled while the button is selected. */
    public static void link(AbstractButton button, Component[] components) {
        Runnable apply = () -> {
            for (Component c : components) {
                c.setEnabled(button.isSelected());
            }
        };
        button.addItemListener(e -> apply.run());
        apply.run();
    }
}
