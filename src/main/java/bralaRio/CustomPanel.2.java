package bralaRio;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Panel;

//Java-platform-specific code.

public class CustomPanel extends Panel {
	private static Color _defaultBackground;
	private Insets _insets = new Insets(0, 0, 0, 0);

	/**
	 * Creates a CustomPanel.
	 *
	 * Non-MacOS: sets the panel background to the default background when created
	 * MacOS: does nothing special
	 * @see #setDefaultBackground
	 */
	public CustomPanel() {
		// Set the default background before creating panels. Until then it is null, and a null
		// background makes the panel use its parent's.
		if (!Constants.IS_MAC_OS) {
			setBackground(_defaultBackground);
		}
	}

	/*
	 * Sets the default panel color.
	 */
	static void setDefaultBackground(Color c) {
		_defaultBackground = c;
	}

	/*
	 * Returns the default panel color.
	 */
	static Color getDefaultBackground() {
		return _defaultBackground;
	}

	public void setInsets(int top, int left, int bottom, int right) {
		_insets.top = top;
		_insets.left = left;
		_insets.bottom = bottom;
		_insets.right = right;
	}
	/**
	 * Returns a copy, so callers cannot change this panel's insets. Use setInsets instead.
	 */
	public Insets getInsets() {
		return (Insets) _insets.clone();
	}

	public void addSpacer(int w, int h) {
		add(new Spacer(w, h));
	}

	public static class Spacer extends Component {
		private final Dimension _size;

		public Spacer(int w, int h) {
			_size = new Dimension(w, h);
		}

		/**
		 * The preferred, minimum and maximum sizes are all the same fixed size. A new Dimension is
		 * returned each time, so callers cannot alter _size.
		 */
		public Dimension getPreferredSize() {
			return new Dimension(_size.width, _size.height);
		}

		public Dimension getMinimumSize() {
			return getPreferredSize();
		}

		public Dimension getMaximumSize() {
			return getPreferredSize();
		}
	}
}
