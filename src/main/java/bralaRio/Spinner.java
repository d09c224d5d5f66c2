package bralaRio;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;

/**
 * A number field with up and down arrows. A new value, typed and entered or stepped by an arrow,
 * is announced as the property {@code bralaRio.Spinner.value}.
 */
class Spinner extends CustomPanel implements ActionListener {
	private final TextField field = new TextField(8);
	private final Button up = new Button("+");
	private final Button down = new Button("-");
	private double value;

	Spinner(double value) {
		setLayout(new BorderLayout());
		add(field, BorderLayout.CENTER);
		Panel arrows = new Panel(new GridLayout(2, 1));
		arrows.add(up);
		arrows.add(down);
		add(arrows, BorderLayout.EAST);
		field.addActionListener(this);
		up.addActionListener(this);
		down.addActionListener(this);
		setValueInternal(value);
	}

	public double getValue() {
		return value;
	}

	public void setValue(double newValue) {
		double oldValue = value;
		setValueInternal(newValue);
		if (oldValue != newValue)
			firePropertyChange(Spinner.class.getName() + ".value",
					new Double(oldValue), new Double(newValue));
	}

	/** Shows a new value without announcing it. */
	void setValueInternal(double newValue) {
		value = newValue;
		field.setText(Utils.formatNum(newValue));
	}

	void setTextForeground(Color c) {
		field.setForeground(c);
	}

	/** The inner field's focus is the Spinner's. */
	public synchronized void addFocusListener(FocusListener l) {
		super.addFocusListener(l);
		field.addFocusListener(l);
	}

	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == up)
			setValue(value + 1);
		else if (evt.getSource() == down)
			setValue(value - 1);
		else {
			try {
				setValue(Double.valueOf(field.getText().trim()).doubleValue());
			} catch (NumberFormatException ex) {
				setValueInternal(value);
			}
		}
	}
}
