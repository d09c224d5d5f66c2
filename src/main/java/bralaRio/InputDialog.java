/*
 * Builds a modal input dialog: the caller adds labelled text fields, then shows the dialog and
 * reads back which option ended it. Every instance is owned by one hidden Frame, and the input
 * fields and option buttons are kept in two Hashtables, keyed by label and by button. Showing the
 * dialog blocks until it is hidden and disposed by the OK or Cancel button, by Enter in a field,
 * or by closing the window, and showDialog then returns the recorded option.
 */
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

  public static final int CANCEL_OPTION = 0;
  public static final int OK_OPTION = 1;
  private static final Frame _SHARED_PARENT_FRAME = new Frame ();

  private Panel _inputPanel;
  private Panel _buttonPanel;
  private Hashtable _inputFields;
  private Hashtable _optionButtons;
  private int _selectedOption;

  public InputDialog (String title) {
    super (_SHARED_PARENT_FRAME, title, true);
    setResizable (false);
    _inputFields = new Hashtable ();
    _optionButtons = new Hashtable ();
    _inputPanel = createInputPanel ();
    _buttonPanel = createButtonPanel ();
    // Starts at CANCEL_OPTION so that closing the window, which never sets this field, reports
    // cancel.
    _selectedOption = CANCEL_OPTION;
    setLayout (new BorderLayout ());
    add (_inputPanel, BorderLayout.NORTH);
    add (_buttonPanel, BorderLayout.SOUTH);
    this.addWindowListener (this);
    setSize (200, 100);
  } 

  public TextField addInputField (String label, String initValue) {
    // A repeated label reuses the existing field, so no second row is added and only its text is
    // reset to initValue.
    TextField inputField = (TextField) _inputFields.get (label);
    if (inputField == null) {
      inputField = new TextField ();
      inputField.addActionListener (this);
      _inputFields.put (label, inputField);
      // The panel uses a two-column GridLayout, so adding the label and then the field places them
      // side by side as one new row.
      _inputPanel.add (new Label (label, Label.RIGHT));
      _inputPanel.add (inputField);
    }
    inputField.setText (initValue);
    return inputField;
  }

  public int showDialog () {
    // The dialog is modal, so this call blocks until close() hides it, and the option read next is
    // the one set by the event that closed it.
    setVisible (true);
    return _selectedOption;
  }

  public int showCenteredDialog () {
    Utils.centerOnScreen (this);
    return showDialog ();
  }

  public boolean close () {
    setVisible (false);
    dispose ();
    return true;
  }

  private Panel createInputPanel () {
    CustomPanel p = new CustomPanel ();
    p.setInsets (14, 20, 18, 20);
    p.setLayout (new GridLayout (0, 2, 8, 0));
    return p;
  }

  private Panel createButtonPanel () {
    CustomPanel p = new CustomPanel ();
    p.setInsets (0, 20, 20, 20);
    p.setLayout (new FlowLayout (FlowLayout.RIGHT, 0, 0));

    // OK option button
    addOptionButton ("  " + rsc.str ("47") + "  ", OK_OPTION, p);

    // spacer
    p.addSpacer (12, 0);

    // CANCEL option button
    addOptionButton (rsc.str ("48"), CANCEL_OPTION, p);

    return p;
  }

  private Button addOptionButton (String text, int option, Panel p) {
    Button button = new Button (text);
    button.addActionListener (this);
    // The button itself is the key, so actionPerformed can map an event source back to its option.
    _optionButtons.put (button, new Integer (option));
    p.add (button);
    return button;
  }

  public void actionPerformed (ActionEvent evt) {
    if (evt.getSource () instanceof Button) {
      Integer option = (Integer) _optionButtons.get (evt.getSource ());
      if (option != null) _selectedOption = option.intValue ();
      close (); 
    } else if (evt.getSource () instanceof TextField) {
      _selectedOption = OK_OPTION;
      close ();
    }
  }

  // WindowEvents

  public void windowOpened (WindowEvent evt) {}
  public void windowClosing (WindowEvent evt) {close ();}
  public void windowClosed (WindowEvent evt) {}
  public void windowIconified (WindowEvent evt) {}
  public void windowDeiconified (WindowEvent evt) {}
  public void windowActivated (WindowEvent evt) {}
  public void windowDeactivated (WindowEvent evt) {}

}
