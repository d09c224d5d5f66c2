/*
 * Edits an Attribute's PlotParameters in a modal dialog whose owner is a new Frame made just for
 * it. The constructor copies the current parameters into a checkbox, four text fields and a
 * ColorChooser, and the checkbox turns the other inputs and their labels on or off. Each button's
 * action command is the name of a private no-argument method, which actionPerformed calls by
 * reflection. OK writes every value back in one set call and marks the dialog updated, while
 * Cancel and the window's close button only close it, so isUpdated() tells the caller after show()
 * returns whether anything changed.
 */
package bralaRio.plot;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Method;
import java.util.Vector;

import bralaRio.Attribute;
import bralaRio.CustomPanel;
import bralaRio.GBC;
import bralaRio.rsc;

public class PlotDialog extends Dialog
                     implements ActionListener, ItemListener, WindowListener {
  private final Attribute    _attribute;
  /**
   * Reset to false on each show(); only handleOk sets it true.
   */
  private       boolean      _updated;
  private final Checkbox     _plotCheckbox;
  private final TextField    _windowField;
  private final TextField    _signalField;
  private final TextField    _minField;
  private final TextField    _maxField;
  private final ColorChooser _colorChooser;
  
  /**
   * Every Label built by createLabel and createRangeInputField, kept so setComponentsEnabled can
   * grey them out together with the inputs.
   */
  private final Vector/*<Label>*/ _labels;

  public PlotDialog(Attribute anAttribute) {
    // Modal, so show() blocks the caller until close() hides the dialog.
    super(new Frame(), rsc.str("58"), true);
    _attribute = anAttribute;
    _labels = new Vector();
    _plotCheckbox = createCheckbox(anAttribute);
    PlotParameters params = anAttribute.getPlotParameters();
    _windowField  = new TextField(params.getWindowName());
    _signalField  = new TextField(params.getSignalName());
    _minField     = new TextField(String.valueOf(params.getMin()));
    _maxField     = new TextField(String.valueOf(params.getMax()));
    _colorChooser = createColorChooser();
    // Must run after every field is assigned, because layout adds them all and applies the
    // checkbox's initial state to them.
    layoutContents();
    addWindowListener(this);
    setResizable(false);
    pack();
  }

  private Checkbox createCheckbox(Attribute anAttribute) {
    String label = rsc.str("59",
                           new Object[] {"\"" + anAttribute.getIdentifier() + "\""});
    Checkbox c = new Checkbox(label, anAttribute.getPlotParameters().isPlotterEnabled());
    c.addItemListener(this);
    return c;
  }

  private void layoutContents() {
    setLayout(new BorderLayout());
    add(createPlotPanel(), BorderLayout.CENTER);
    add(createButtonPanel(), BorderLayout.SOUTH);
    // A plotter that starts disabled therefore opens with its inputs already greyed out.
    setComponentsEnabled(_plotCheckbox.getState());
  }

  private Panel createPlotPanel() {
    CustomPanel p = new CustomPanel();
    p.setInsets(10, 20, 0, 20);
    p.setLayout(new GridBagLayout());
    GBC gbc = new GBC();
    gbc.insets = new Insets(6, 4, 6, 4);
    // Row 0 holds the checkbox across three columns; rows 1 to 4 pair a right-aligned label in
    // column 1 with its input in column 2.
    p.add(_plotCheckbox,        gbc.set(0, 0, 3, 1, GBC.HORIZONTAL, GBC.WEST, 100, 10));
    p.add(createLabel(rsc.str("60")),      gbc.set(1, 1, 1, 1, GBC.NONE, GBC.EAST, 0, 0));
    p.add(      _windowField,   gbc.set(2, 1, 8, 1, GBC.HORIZONTAL, GBC.WEST, 100, 0));
    p.add(createLabel(rsc.str("61")),      gbc.set(1, 2, 1, 1, GBC.NONE, GBC.EAST, 0, 0));
    p.add(      _signalField,   gbc.set(2, 2, 8, 1, GBC.HORIZONTAL, GBC.WEST, 100, 0));
    p.add(createLabel(rsc.str("62")),      gbc.set(1, 3, 1, 1, GBC.NONE, GBC.EAST, 0, 0));
    // Min and max share one cell through a 1x3 grid, so both fields and the label between them get
    // equal widths.
    p.add(createRangeInputField(), gbc.set(2, 3, 1, 1, GBC.NONE, GBC.WEST, 0, 0));
    p.add(createLabel(rsc.str("64")),      gbc.set(1, 4, 1, 1, GBC.NONE, GBC.EAST, 0, 0));
    p.add(_colorChooser,           gbc.set(2, 4, 1, 1, GBC.NONE, GBC.WEST, 0, 0));
    return p;
  }

  private Component createRangeInputField() {
    Panel p = new CustomPanel();
    p.setLayout(new GridLayout(1, 3));
    p.add(_minField);
    Label andLabel = new Label(rsc.str("63"), Label.CENTER);
    _labels.addElement(andLabel);
    p.add(andLabel);
    p.add(_maxField);
    return p;
  }

  private Panel createButtonPanel() {
    CustomPanel p = new CustomPanel();
    p.setInsets(0, 20, 18, 20);
    p.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    // The second argument must match a method name declared in this class, since actionPerformed
    // looks the callback up by that string.
    p.add(createButton(rsc.str("47"),   "handleOk"));
    p.addSpacer(12, 0);
    p.add(createButton(rsc.str("48"), "handleCancel"));
    return p;
  }

  private void handleOk() {
    // If either range field is not a number, parseDouble throws before set runs, so the parameters
    // stay unchanged and close() is skipped.
    updatePlotParameters();
    close();
  }

  private void handleCancel() {
    close();
  }


  private void close() {
    setVisible(false);
    dispose();
    getOwner().dispose();   // the hidden frame made for this dialog
  }

  private void updatePlotParameters() {
    // Arguments follow set's parameter order: enabled, min, max, window name, signal name, colour.
    _attribute.getPlotParameters().set(_plotCheckbox.getState(),
                                       parseDouble(_minField.getText()),
                                       parseDouble(_maxField.getText()),
                                       _windowField.getText(),
                                       _signalField.getText(),
                                       _colorChooser.getColor());
    _updated = true;
  }

  public boolean isUpdated() {
    return _updated;
  }

  public void show() {
    // A repeated show() while already visible returns early and leaves _updated as it was.
    if (isVisible())
      return;
    _updated = false;
    super.show();
  }

  private double parseDouble(String s) {
    // Accepts any text Double.valueOf accepts, such as "1e3" or " 2.5 " with surrounding spaces;
    // empty or non-numeric text throws NumberFormatException.
    return Double.valueOf(s).doubleValue();
  }

  private Label createLabel(String text) {
    Label l = new Label(text, Label.RIGHT);
    _labels.addElement(l);
    return l;
  }

  private Button createButton(String label, String actionCommand) {
    Button b = new Button(label);
    b.setActionCommand(actionCommand);
    b.addActionListener(this);
    return b;
  }

  private ColorChooser createColorChooser() {
    return new ColorChooser(_attribute.getPlotParameters().getInkColor());
  }

  private void setComponentsEnabled(boolean b) {
    _windowField  .setEnabled(b);
    _signalField  .setEnabled(b);
    _minField     .setEnabled(b);
    _maxField     .setEnabled(b);
    _colorChooser .setEnabled(b);
    int count = _labels.size();
    for (int i = 0; i < count; i++)
      ((Component)_labels.elementAt(i)).setEnabled(b);
  }

  // Dispatches a button's action command to the method of the same name.
  public void actionPerformed(ActionEvent evt) {
    try {
      // Only methods declared on the runtime class with no parameters are found; a missing name,
      // or an exception thrown inside the callback, reaches the catch below.
      Method m = getClass().getDeclaredMethod(evt.getActionCommand(), new Class[0]);
      m.invoke(this, new Object[0]);
    }
    catch (Exception ex) {
      // Reports the failing command and the button's label; the cast relies on action events
      // coming from buttons built by createButton.
      throw new RuntimeException("Unable to invoke callback method '" +
                                 evt.getActionCommand() +
                                 "' for button: " +
                                 ((Button) evt.getSource()).getLabel() +
                                 ": " + ex);
    }
  }
  
  public void itemStateChanged(ItemEvent evt) {
    // Unticking disables every field and label, but the stored parameters change only when OK is
    // pressed.
    setComponentsEnabled(evt.getStateChange() == ItemEvent.SELECTED);
  }

  public void windowClosing(WindowEvent evt) {
    // Closing the window acts as Cancel and leaves _updated false.
    close();
  }

  public void windowOpened     (WindowEvent evt) {}
  public void windowClosed     (WindowEvent evt) {}
  public void windowIconified  (WindowEvent evt) {}
  public void windowDeiconified(WindowEvent evt) {}
  public void windowActivated  (WindowEvent evt) {}
  public void windowDeactivated(WindowEvent evt) {}
}
