package bralaRio;

import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Robot;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * The sample simulation started as main starts it, before each test of a class that holds it as a
 * rule and closed after it; and the user's hand: events posted to its real components through the
 * event queue.
 */
class SampleSimulation extends ExternalResource {
	static final String PARAMETERS = "stubs/sample/sample.properties";

	AgentsheetsSubstrate substrate;
	AgentsheetsWorksheet worksheet;
	final AtomicLong cycles = new AtomicLong();

	protected void before() throws Exception {
		start();
	}

	protected void after() {
		close();
	}

	/** Starts the sample simulation; pairs of parameter names and values change its parameters. */
	void start(String... parameters) throws Exception {
		String file = PARAMETERS;
		if (parameters.length > 0) {
			Properties changed = new Properties();
			try (InputStream in = new FileInputStream(PARAMETERS)) {
				changed.load(in);
			}
			for (int i = 0; i < parameters.length; i += 2)
				changed.setProperty(parameters[i], parameters[i + 1]);
			File temporary = File.createTempFile("sample", ".properties");
			temporary.deleteOnExit();
			try (OutputStream out = new FileOutputStream(temporary)) {
				changed.store(out, null);
			}
			file = temporary.getPath();
		}
		Agent.hearSay.removeAllElements();	// what agents of an earlier test said
		substrate = AgentsheetsSubstrate.startInFrame(file);
		worksheet = substrate._getWorksheet();
		cycles.set(0);
		substrate.addPropertyChangeListener("simulationCycle", evt -> cycles.incrementAndGet());
		waitFor("the worksheet to load", () -> worksheet.agentList.size() > 0 && message().trim().isEmpty());
	}

	/** Stops the simulation and closes every window, a dialog a failed test left open too. */
	void close() {
		substrate.stop();
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++)
			windows[i].dispose();
	}

	/** Polls the condition for at most ten seconds. */
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits until the event queue has handled everything posted so far. */
	static void idle() throws Exception {
		EventQueue.invokeAndWait(() -> { });
	}

	static void post(Component c, int id, int x, int y, int modifiers, int clickCount, int button) {
		c.getToolkit().getSystemEventQueue().postEvent(new MouseEvent(c, id, System.currentTimeMillis(),
				modifiers, x, y, clickCount, button == MouseEvent.BUTTON3, button));
	}

	static void click(Component c, int x, int y) throws Exception {
		post(c, MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1_DOWN_MASK, 1, MouseEvent.BUTTON1);
		post(c, MouseEvent.MOUSE_RELEASED, x, y, 0, 1, MouseEvent.BUTTON1);
		idle();
	}

	static Point centre(Agentsheet sheet, int row, int column) {
		Point p = sheet.calculateCoordinates(column, row);
		return new Point(p.x + sheet.gridWidth / 2, p.y + sheet.gridHeight / 2);
	}

	static void clickCell(Agentsheet sheet, int row, int column) throws Exception {
		Point p = centre(sheet, row, column);
		click(sheet, p.x, p.y);
	}

	/** Presses on the first cell, drags over the others and releases on the last. */
	static void drag(Agentsheet sheet, int[][] cells) throws Exception {
		Point p = centre(sheet, cells[0][0], cells[0][1]);
		post(sheet, MouseEvent.MOUSE_PRESSED, p.x, p.y, MouseEvent.BUTTON1_DOWN_MASK, 1, MouseEvent.BUTTON1);
		for (int i = 1; i < cells.length; i++) {
			p = centre(sheet, cells[i][0], cells[i][1]);
			idle();	// the queue would merge drags still waiting into one
			post(sheet, MouseEvent.MOUSE_DRAGGED, p.x, p.y, MouseEvent.BUTTON1_DOWN_MASK, 0, MouseEvent.NOBUTTON);
		}
		post(sheet, MouseEvent.MOUSE_RELEASED, p.x, p.y, 0, 1, MouseEvent.BUTTON1);
		idle();
	}

	static void rightClickCell(Agentsheet sheet, int row, int column) throws Exception {
		Point p = centre(sheet, row, column);
		post(sheet, MouseEvent.MOUSE_PRESSED, p.x, p.y, MouseEvent.BUTTON3_DOWN_MASK, 1, MouseEvent.BUTTON3);
		post(sheet, MouseEvent.MOUSE_RELEASED, p.x, p.y, 0, 1, MouseEvent.BUTTON3);
		idle();
	}

	/** Chooses the n-th item of the popup menu that shows, on the real keyboard. */
	static void chooseMenuItem(int item) throws Exception {
		Robot robot = new Robot();
		robot.setAutoDelay(50);
		robot.delay(300);
		for (int i = 0; i <= item; i++) {
			int key = (i < item) ? KeyEvent.VK_DOWN : KeyEvent.VK_ENTER;
			robot.keyPress(key);
			robot.keyRelease(key);
		}
		idle();
	}

	/** The colour the sheet paints in the middle of the cell. */
	static Color pixel(Agentsheet sheet, int row, int column) throws Exception {
		BufferedImage image = new BufferedImage(sheet.getWidth(), sheet.getHeight(), BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(() -> sheet.paint(image.getGraphics()));
		Point p = centre(sheet, row, column);
		return new Color(image.getRGB(p.x, p.y));
	}

	/** Waits for a showing window of the type and returns it. */
	static Window showing(Class type) throws InterruptedException {
		Window[] found = new Window[1];
		waitFor("a " + type.getName(), () -> {
			Window[] all = Window.getWindows();
			for (int i = 0; i < all.length; i++)
				if (type.isInstance(all[i]) && all[i].isShowing())
					found[0] = all[i];
			return found[0] != null;
		});
		return found[0];
	}

	/** Every component of the type in the container, in their order. */
	static Vector all(Container in, Class type) {
		Vector found = new Vector();
		Component[] children = in.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i]))
				found.addElement(children[i]);
			if (children[i] instanceof Container)
				found.addAll(all((Container) children[i], type));
		}
		return found;
	}

	/** Presses the button, or sends Enter from the text field. */
	static void act(Component c) throws Exception {
		String command = (c instanceof Button) ? ((Button) c).getActionCommand() : ((TextField) c).getText();
		c.getToolkit().getSystemEventQueue().postEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, command));
		idle();
	}

	static Button button(Container in, String label) {
		Vector buttons = all(in, Button.class);
		for (int i = 0; i < buttons.size(); i++)
			if (((Button) buttons.elementAt(i)).getLabel().trim().equals(label))
				return (Button) buttons.elementAt(i);
		throw new AssertionError("no button " + label);
	}

	static void closeWindow(Window w) throws Exception {
		w.getToolkit().getSystemEventQueue().postEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
		idle();
	}

	Control control(int id) {
		Component[] all = substrate.controls.getComponents();
		for (int i = 0; i < all.length; i++)
			if (all[i] instanceof Control && ((Control) all[i]).id == id)
				return (Control) all[i];
		throw new AssertionError("no control " + id);
	}

	void clickControl(int id) throws Exception {
		click(control(id), 2, 2);
	}

	boolean stopLatched() {
		Control stop = control(ControlPanel.STOP);
		return stop.pressed() && stop.lit();
	}

	void waitForCycles(long count) throws InterruptedException {
		long target = cycles.get() + count;
		waitFor(count + " cycles", () -> cycles.get() >= target);
	}

	/**
	 * Runs at least the cycles with a CountingAgent on the sheet, stops, and waits for its clean-up,
	 * which comes after the run's last cycle has ended; returns the agent.
	 */
	CountingAgent runAndStop(long count) throws Exception {
		CountingAgent counter = (CountingAgent) substrate.addWorksheetAgent("bralaRio.CountingAgent", 0, 0, 0);
		clickControl(ControlPanel.RUN);
		waitForCycles(count);
		clickControl(ControlPanel.STOP);
		waitFor("the stop", () -> stopLatched() && counter.cleanedUp == 1);
		return counter;
	}

	void selectTool(String name) throws Exception {
		ToolPalette tools = (ToolPalette) substrate._getTools();
		String[] names = { "point", "draw", "erase", "get_info", "operate_on", "fill_range",
				"erase_range", "fill", "whack" };
		for (int row = 0; row < names.length; row++)
			if (names[row].equals(name))
				clickCell(tools, row, 0);
	}

	String message() {
		return messageField().getText();
	}

	TextField messageField() {
		return (TextField) find(substrate.controls, TextField.class);
	}

	static Component find(Container in, Class type) {
		Vector found = all(in, type);
		return found.isEmpty() ? null : (Component) found.firstElement();
	}

	/** The agent on top of the worksheet cell, null for an empty cell. */
	Agent agentAt(int row, int column) {
		Agent agent = worksheet.getAgentAt(row, column);
		return (agent instanceof BackgroundAgent) ? null : agent;
	}

	int count(String className) {
		int n = 0;
		for (int i = 0; i < worksheet.agentList.size(); i++)
			if (worksheet.agentList.elementAt(i).getClass().getName().equals(className))
				n++;
		return n;
	}
}
