package bralaRio;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;

public class InputDialog extends Dialog implements ActionListener, WindowListener {
    public final static int CANCEL_OPTION = 0, OK_OPTION = 1;

    /**
     * Every dialog shares this one hidden Frame as owner, because the Dialog constructor used here
     * needs a Frame.
     */
    private final static Frame _SHARED_PARENT_FRAME = new Frame();

    private Panel _inputPanel, _buttonPanel;
    private Hashtable _inputFields;
    private Hashtable _optionButtons;

    private int _selectedOption;

    public InputDialog (String title) {
        // Modal, so setVisible(true) in showDialog blocks until close, then returns the chosen
        // option.
        super(_SHARED_PARENT_FRAME, title, true);

        setResizable(false);

        _inputFields = new Hashtable();
        _optionButtons = new Hashtable();

        _inputPanel = createInputPanel();
        _buttonPanel = createButtonPanel();

        // Closing the window without a button leaves CANCEL_OPTION.
        _selectedOption = CANCEL_OPTION;

        setLayout(new BorderLayout());
        add(_inputPanel, BorderLayout.NORTH);
        add(_buttonPanel, BorderLayout.SOUTH);
        addWindowListener(this);

        setSize(200, 100);
    }


    public TextField addInputField(String label, String initValue) {
        // The label is the key. Adding the same label again reuses its field and only resets the
        // text.
        TextField inputField = (TextField) _inputFields.get(label);
        if (inputField == null) {
            inputField = new TextField();
            inputField.addActionListener(this);
            _inputFields.put(label, inputField);
            _inputPanel.add(new Label(label, Label.RIGHT));
            _inputPanel.add(inputField);
        }
        inputField.setText(initValue);
        return inputField;
    }

    public int showDialog() {
        setVisible(true);
        return _selectedOption;
    }

    public int showCenteredDialog() {
        Utils.centerOnScreen(this);
        return showDialog();
    }

    public boolean close() {
        setVisible(false);
        dispose();
        return true;
    }

    private Panel createInputPanel() {
        CustomPanel p = new CustomPanel();
        p.setInsets(14, 20, 18, 20);
        // Zero rows and two columns: each label and field pair fills one row, and rows grow as
        // fields are added.
        p.setLayout(new GridLayout(0, 2, 8, 0));
        return p;
    }

    private Panel createButtonPanel() {
        CustomPanel p = new CustomPanel();
        p.setInsets(0, 20, 20, 20);
        p.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        // The panel is right-aligned. OK comes first, then a 12-pixel gap, then Cancel.
        addOptionButton("  " + rsc.str("47") + "  ", OK_OPTION, p);

        p.addSpacer(12, 0);

        addOptionButton(rsc.str("48"), CANCEL_OPTION, p);
        return p;
    }

    private Button addOptionButton(String text, int option, Panel p) {
        Button button = new Button(text);
        button.addActionListener(this);
        _optionButtons.put(button, new Integer(option));
        p.add(button);
        return button;
    }



    /**
     * System event handling and callback methods.
     */

    public void actionPerformed(ActionEvent evt) {
        // A button that is not in the table still closes the dialog, keeping the previous option.
        // Pressing Enter in a text field counts as OK.
        if (evt.getSource() instanceof Button) {
            Integer option = (Integer) _optionButtons.get(evt.getSource());
            if (option != null)
              _selectedOption = option.intValue();
            close();
        } 
        else if (evt.getSource() instanceof TextField) {
            _selectedOption = OK_OPTION;
            close();
        }
    }

    public void windowClosing(WindowEvent evt) {
        close();
    }

    public void windowOpened(WindowEvent evt) {}
    public void windowClosed(WindowEvent evt) {}
    public void windowIconified(WindowEvent evt) {}
    public void windowDeiconified(WindowEvent evt) {}
    public void windowActivated(WindowEvent evt) {}
    public void windowDeactivated(WindowEvent evt) {}
}
