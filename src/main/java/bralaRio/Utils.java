package bralaRio;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;

/** Small helpers shared by the views. */
public final class Utils {

	private Utils() {}

	public static void centerOnScreen(Window w) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = w.getSize();
		w.setLocation((screen.width - size.width) / 2, (screen.height - size.height) / 2);
	}

	/** True when the two differ by less than a float's precision at their size. */
	public static boolean floatEquals(double a, double b) {
		return Math.abs(a - b) <= 1.0E-6 * Math.max(1.0, Math.max(Math.abs(a), Math.abs(b)));
	}

	/** A number as an axis label: whole numbers without a fraction, others with a float's digits. */
	public static String formatNum(double value) {
		if (value == Math.rint(value) && Math.abs(value) < 1.0E15)
			return Long.toString((long) value);
		return Float.toString((float) value);
	}

	/** The platform's popup trigger, or a press of the right button. */
	public static boolean isPopupTrigger(MouseEvent evt) {
		return evt.isPopupTrigger() || evt.getButton() == MouseEvent.BUTTON3;
	}
}
