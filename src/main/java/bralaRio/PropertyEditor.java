package bralaRio;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;

import bralaRio.plot.PlotDialog;

/**
 * Shows the simulation properties, sorted by name, with values that follow the simulation. An
 * edit in a view changes the property; the plot button opens the plot settings of the selected
 * one.
 */
public class PropertyEditor extends BasicAttributesEditor
		implements Observer, PropertyChangeListener, ActionListener {

	private final AgentsheetsSubstrate _substrate;
	private final Button _plotButton = new Button(rsc.str("93"));

	PropertyEditor(AgentsheetsSubstrate substrate) {
		_substrate = substrate;
		setTitle(rsc.str("94"));
		_plotButton.addActionListener(this);
		add(_plotButton, BorderLayout.SOUTH);
		substrate.getPropertySet().addObserver(this);
	}

	protected synchronized AttributeView addAttribute(String name, float value) {
		AttributeView view = super.addAttribute(name, value);
		view.addPropertyChangeListener(this);
		return view;
	}

	protected int initAttributes() {
		Attribute[] all = sort(_substrate.getAllProperties());
		for (int i = 0; i < all.length; i++)
			if (getView(all[i].getIdentifier()) == null)
				addAttribute(all[i].getIdentifier(), all[i].getFloatval());
		return getAttributesCount();
	}

	protected float getAttributeUpdate(String name) {
		Attribute property = _substrate.getPropertyObject(name);
		return (property == null) ? 0 : property.getFloatval();
	}

	protected String getInfoMessage() {
		return "  " + rsc.str("95") + "  ";
	}

	protected Dimension calculateDefaultSize() {
		return DEFAULT_SIZE;
	}

	/** A view was selected, and the others are deselected, or its value was edited. */
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("view.selection")) {
			if (((Boolean) evt.getNewValue()).booleanValue())
				for (Enumeration e = _attributes.elements(); e.hasMoreElements(); ) {
					AttributeView view = (AttributeView) e.nextElement();
					if (view != evt.getSource())
						view.setSelected(false);
				}
		} else
			_substrate.setProperty(evt.getPropertyName(), ((Double) evt.getNewValue()).floatValue());
	}

	/** Properties were added to or removed from the simulation. */
	public void update(Observable set, Object info) {
		AttributeSet.UpdateInfo update = (AttributeSet.UpdateInfo) info;
		Attribute[] items = update.getItems();
		for (int i = 0; i < items.length; i++)
			if (update.getType() == AttributeSet.UpdateInfo.ATTRIBUTES_ADDED)
				addAttribute(items[i].getIdentifier(), items[i].getFloatval());
			else
				removeAttribute(items[i].getIdentifier());
	}

	/** The plot button: the selected property's plot settings. */
	public void actionPerformed(ActionEvent evt) {
		for (Enumeration e = _attributes.elements(); e.hasMoreElements(); ) {
			AttributeView view = (AttributeView) e.nextElement();
			if (view.isSelected())
				new PlotDialog(_substrate.getPropertyObject(view.getName())).show();
		}
	}
}
