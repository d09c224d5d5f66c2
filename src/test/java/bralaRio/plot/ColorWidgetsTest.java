/*
 * Tests the colour widgets with real AWT events. One test starts the chooser's main harness and
 * finds its showing frame. It then drives the first chooser with a posted mouse press and Robot
 * key strokes. The other test opens a popup directly and posts enter and click events to a swatch.
 */
package bralaRio.plot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/** ColorChooser's own test harness, and ColorPopup. */
public class ColorWidgetsTest {

	/**
	 * Disposes every window after each test, so a later test's frame search finds no frames left
	 * over.
	 */
	@After
	public void close() {
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++)
			windows[i].dispose();
	}

	private static void post(Component c, int id) throws Exception {
		c.getToolkit().getSystemEventQueue().postEvent(new MouseEvent(c, id, System.currentTimeMillis(),
				0, 5, 5, 1, false, MouseEvent.BUTTON1));
		// Returns only after the event posted above has been dispatched, so the assertions that
		// follow see its effects.
		EventQueue.invokeAndWait(() -> { });
	}

	@Test
	public void theHarnessShowsTwoChoosersAndTheMenuChangesTheColour() throws Exception {
		ColorChooser.main(new String[0]);
		Frame harness = null;
		long end = System.currentTimeMillis() + 10000;
		// Polls for up to ten seconds, because main may show its frame after it returns.
		while (harness == null && System.currentTimeMillis() < end) {
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++)
				if (windows[i] instanceof Frame && windows[i].isShowing())
					harness = (Frame) windows[i];
			Thread.sleep(20);
		}
		assertEquals(2, harness.getComponentCount());
		ColorChooser first = (ColorChooser) harness.getComponent(0);
		assertEquals(Color.red, first.getColor());
		assertEquals(Color.blue, ((ColorChooser) harness.getComponent(1)).getColor());

		post(first, MouseEvent.MOUSE_PRESSED);
		Robot robot = new Robot();
		robot.setAutoDelay(50);
		// Gives the press time to take effect before keys are typed.
		robot.delay(300);
		// Down, Down, Enter is expected to leave the first chooser green, which the loop below
		// waits for.
		for (int key : new int[] { KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_ENTER }) {
			robot.keyPress(key);
			robot.keyRelease(key);
		}
		end = System.currentTimeMillis() + 10000;
		while (!Color.green.equals(first.getColor()) && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertEquals(Color.green, first.getColor());
	}

	@Test
	public void aClickOnASwatchTellsTheListenerAndClosesThePopup() throws Exception {
		ColorPopup popup = new ColorPopup(new Frame());
		Vector told = new Vector();
		popup.setSelectionListener(c -> told.addElement(c));
		popup.show(40, 40);
		assertTrue(popup.isShowing());
		assertEquals(12, popup.getComponentCount());

		// The third child is expected to be the blue swatch, as the listener check confirms.
		ColorSwatch blue = (ColorSwatch) popup.getComponent(2);
		post(blue, MouseEvent.MOUSE_ENTERED);
		assertTrue(blue.isHighlighted());
		post(blue, MouseEvent.MOUSE_CLICKED);
		assertEquals(1, told.size());
		assertEquals(Color.blue, told.elementAt(0));
		assertFalse(popup.isShowing());
		assertFalse(blue.isHighlighted());
	}
}
