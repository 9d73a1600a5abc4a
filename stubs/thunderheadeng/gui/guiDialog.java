// Stand-in for the maker's thunderheadeng library, which no registry serves: a modal dialog with a content pane and OK and Cancel buttons.
package thunderheadeng.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class guiDialog extends JDialog {
    public static final int OK_BUTTON = 1;
    public static final int CANCEL_BUTTON = 8;

    private final JPanel d_pane = new JPanel();
    private int d_result;

    public guiDialog(Window parent, String title, int buttons) {
        super(parent, title, ModalityType.APPLICATION_MODAL);
        JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        if ((buttons & OK_BUTTON) != 0) {
            buttonRow.add(newButton("OK", OK_BUTTON));
        }
        if ((buttons & CANCEL_BUTTON) != 0) {
            buttonRow.add(newButton("Cancel", 0));
        }
        getContentPane().add(d_pane, BorderLayout.CENTER);
        getContentPane().add(buttonRow, BorderLayout.SOUTH);
    }

    private JButton newButton(String text, int result) {
        JButton button = new JButton(text);
        button.addActionListener(e -> {
            d_result = result;
            setVisible(false);
        });
        return button;
    }

    public JPanel getDialogPane() {
        return d_pane;
    }

    /** Shows the dialog and waits until it closes; OK_BUTTON when OK closed it, else 0. */
    public int doModal() {
        d_result = 0;
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
        dispose();
        return d_result;
    }
}
