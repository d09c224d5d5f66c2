package bralaRio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/** A graphical view of an agent attribute. It displays an Attribute's name
 *  and its value in the editable field.
 *
 *  @see bralaRio.Attribute
 */
class AttributeView extends CustomPanel
                    implements PropertyChangeListener, MouseListener,
                               FocusListener {

    private Attribute _attribute;
    private Label _nameLabel;
    private Spinner _valueField;

    private boolean _selected;
    private boolean _selectionDisabled;

    /**
     * The value -1 means the value has never changed, so the colour reset below cannot fire before
     * the first change.
     */
    private long _lastUpdate = -1;
    
    private PropertyChangeSupport _pcs = new PropertyChangeSupport(this);

    /** Creates an attribute view dislpaying the specified attribute.
	@param attribute the attribute to display.
     */
    public AttributeView(Attribute attribute) {
	_attribute = attribute;
	_nameLabel = createLabel(attribute.getIdentifier());
	_valueField = createSpinner(attribute.getFloatval());

	layoutContents();
    }

    /** Creates an attribute view with the specified name and value.
	@param name the name of the attribute.
	@param value the value of the attribute.
     */
    public AttributeView(String name, double value) {
	// This constructor leaves _attribute null; only the name and value are shown.
	_nameLabel = createLabel(name);
	_valueField = createSpinner(value);
	layoutContents();
    }

    private void layoutContents() {
	setLayout(new BorderLayout(8, 0));
	add(_nameLabel, BorderLayout.WEST);
	add(_valueField, BorderLayout.CENTER);

	setInsets(1, 1, 1, 1);
    }
    
    private Label createLabel(String text) {
	Label l = new Label(text, Label.RIGHT) {
	    // A fixed 150x30 preferred size lines the names up in one column across all views.
	    public Dimension getPreferredSize() { return new Dimension(150,30); }
	};
	l.setBackground(getBackground());
	// Pressing on the name label selects this view.
	l.addMouseListener(this);
	return l;
    }
    
    private Spinner createSpinner(double value) {
	Spinner s = new Spinner(value);
	s.addFocusListener(this);
	s.addPropertyChangeListener(this);
	return s;
    }

    public String getName() {
	// The trimmed label text is the name used for value-change events and for removing the view
	// from the editor's table.
	return _nameLabel.getText().trim();
    }

    public void setName(String name) {
	_nameLabel.setText(name);
    }

    public synchronized double getValue() {
	return _valueField.getValue();
    }

    public synchronized void setValue(double newValue) {
	_valueField.setValue(newValue);
    }

    /** Updates the value of this view. The new value should be the actual
     * double value that is of interest.
     */
    public synchronized void updateValue(double newValue) {
	// Values are compared with Utils.floatEquals rather than ==. A rise turns the text red and a
	// fall turns it blue, judged against the shown value before it is replaced.
	if (!Utils.floatEquals(getValue(), newValue)) {
	    _lastUpdate = System.currentTimeMillis();

	    if (newValue > getValue())
		_valueField.setTextForeground(Color.red);
	    else
		_valueField.setTextForeground(Color.blue);

	    _valueField.setValueInternal(newValue);
	}
	else {
	    // Means no change
	    if (_lastUpdate > 0 &&
		System.currentTimeMillis() - _lastUpdate >= 1000)
		_valueField.setTextForeground(Color.black);
	}
    }
    
    public void setSelected(boolean arg) {
	// When selection is disabled or the state is unchanged, nothing is repainted and no event is
	// fired.
	if (_selectionDisabled || arg == _selected)
	    return;

        _selected = arg;
        // On Mac OS only the panel background changes; elsewhere the label and spinner are
        // recoloured too.
        if (Constants.IS_MAC_OS) {
            if (_selected) 
                setBackground(Constants.HILIGHT_COLOR);
            else
                setBackground(null);
        }
        else {
            if (_selected) {
                setBackground(Constants.HILIGHT_COLOR);
                _nameLabel.setBackground(Constants.HILIGHT_COLOR);
                _valueField.setBackground(Constants.HILIGHT_COLOR);
            }
            else {
                setBackground(CustomPanel.getDefaultBackground());
                _nameLabel.setBackground(CustomPanel.getDefaultBackground());
                _valueField.setBackground(CustomPanel.getDefaultBackground());
            }
        }

	fireSelectionChanged();

	repaint();
    }
    
    void disableSelection() {
        _selectionDisabled = true;
    }

    public boolean isSelected() {
	return _selected;
    }

    //
    // View Selection Support
    //

    private void fireSelectionChanged() {
	// The old value is the negation of the new one, since this is only reached after a real
	// change.
	_pcs.firePropertyChange("view.selection",
				new Boolean(!_selected), new Boolean(_selected));
    }
    
    public void addPropertyChangeListener(PropertyChangeListener l) {
	_pcs.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
	_pcs.removePropertyChangeListener(l);
    }

    /** This is called from embedded Spinner when its value changes. */
    public void propertyChange(PropertyChangeEvent evt) {
	// Only spinner value changes are forwarded, re-fired under the attribute name so listeners
	// know which attribute changed.
	if (evt.getPropertyName().equals(Spinner.class.getName() + ".value")) {
	    _pcs.firePropertyChange(getName(),
				    evt.getOldValue(), evt.getNewValue());
	}
    }

    //
    // Mouse and Focus Listener implementation
    // So that the proper view is marked as selected
    //
    
    public void mousePressed(MouseEvent evt) {
	// Pressing on the name also moves keyboard focus to the value field, which triggers
	// focusGained as well.
	setSelected(true);
        _valueField.requestFocus();
    }
  
    public void mouseReleased(MouseEvent evt) {
    }

    public void mouseClicked(MouseEvent evt) {
    }
  
    public void mouseEntered(MouseEvent evt) {
    }

    public void mouseExited(MouseEvent evt) {
    }
  
    public void focusGained(FocusEvent evt) {
	setSelected(true);
    }

    public void focusLost(FocusEvent evt) {
    }

}
