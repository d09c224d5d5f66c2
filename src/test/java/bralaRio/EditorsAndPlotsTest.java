/*
 * Checks the attribute and property editors, the plot dialog and the plot windows by posting mouse
 * events, choosing menu items and pressing buttons the way a user would. The sample simulation
 * comes from a JUnit rule. Its static helpers find components by class, post events, wait for the
 * event thread to go idle and poll conditions. Buttons are looked up by their resource-string
 * labels, and menu items by position. Private plot state is read by reflection. Each test runs the
 * simulation through the control panel when it needs values to change.
 */
package bralaRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import java.awt.Label;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

import bralaRio.plot.PlotDialog;
import bralaRio.plot.PlotParameters;
import bralaRio.plot.PlotWindow;

/** The attribute and property editors, the plot dialog and plot windows. */
public class EditorsAndPlotsTest {
	/**
	 * JUnit makes a new test instance per test method, so each test starts from a new sample
	 * simulation.
	 */
	@Rule
	public final SampleSimulation sim = new SampleSimulation();

	/** Chooses the n-th item of the editor menu. */
	private void editorMenu(int item) throws Exception {
		// The first ImageButton in the substrate is the editor menu. A left press and release at
		// 2,2 open its popup, and after the idle wait the item can be chosen.
		ImageButton menu = (ImageButton) SampleSimulation.find(sim.substrate, ImageButton.class);
		SampleSimulation.post(menu, MouseEvent.MOUSE_PRESSED, 2, 2, MouseEvent.BUTTON1_DOWN_MASK, 1, MouseEvent.BUTTON1);
		SampleSimulation.post(menu, MouseEvent.MOUSE_RELEASED, 2, 2, 0, 1, MouseEvent.BUTTON1);
		SampleSimulation.idle();
		SampleSimulation.chooseMenuItem(item);
	}

	/**
	 * Trimmed label texts, each followed by ;, in component order. An editor showing one attribute
	 * gives, for example, steps;.
	 */
	private static String labels(BasicAttributesEditor editor) {
		Vector labels = SampleSimulation.all(editor, Label.class);
		String text = "";
		for (int i = 0; i < labels.size(); i++)
			text += ((Label) labels.elementAt(i)).getText().trim() + ";";
		return text;
	}

	/**
	 * Acting on the field stands for pressing Enter, which makes the view store the typed text.
	 */
	private static void enter(AttributeView view, String text) throws Exception {
		TextField field = (TextField) SampleSimulation.find(view, TextField.class);
		field.setText(text);
		SampleSimulation.act(field);
	}

	@Test
	public void theAttributeEditorFollowsTheSelectedAgent() throws Exception {
		// Item 2 is the attribute editor. With nothing selected it shows a single resource-string
		// label.
		editorMenu(2);
		AttributeEditor editor = (AttributeEditor) SampleSimulation.showing(AttributeEditor.class);
		assertEquals(rsc.str("40") + ";", labels(editor));

		SampleSimulation.closeWindow(editor);
		editorMenu(2);
		// The menu brings back the same editor object, still showing what it showed before it was
		// closed.
		assertEquals(rsc.str("40") + ";", labels(editor));

		sim.selectTool("point");
		SampleSimulation.clickCell(sim.worksheet, 1, 4);
		// Pointing at the agent in cell 1,4 switches the editor to another label.
		assertEquals(rsc.str("39") + ";", labels(editor));
		SampleSimulation.closeWindow(editor);
		editorMenu(2);
		assertEquals(rsc.str("39") + ";", labels(editor));
		ActiveAgent ladybug = (ActiveAgent) sim.agentAt(2, 2);
		SampleSimulation.clickCell(sim.worksheet, 2, 2);
		// The ladybug's one attribute, steps, is shown.
		assertEquals("steps;", labels(editor));

		AttributeView steps = editor.getView("steps");
		sim.clickControl(ControlPanel.RUN);
		sim.waitForCycles(3);
		sim.clickControl(ControlPanel.STOP);
		// After three cycles the view must show the same nonzero steps as the agent, so it follows
		// live values.
		SampleSimulation.waitFor("the live value", () -> ladybug.getMyFloatAttribute("steps") > 0
				&& steps.getValue() == ladybug.getMyFloatAttribute("steps"));

		enter(steps, "42");
		// An entered value is written back to the agent.
		assertEquals(42f, ladybug.getMyFloatAttribute("steps"), 0f);

		SampleSimulation.closeWindow(editor);
		assertFalse(editor.isShowing());
	}

	@Test
	public void thePropertyEditorShowsEditsAndPlotsTheProperties() throws Exception {
		sim.substrate.setProperty("Apples", 1);
		editorMenu(1);
		PropertyEditor editor = (PropertyEditor) SampleSimulation.showing(PropertyEditor.class);
		// The property just set is listed beside the two the sample already has.
		assertEquals("Apples;Ladybug_steps;Sunshine;", labels(editor));

		sim.substrate.setProperty("Sunshine", 9);
		AttributeView sunshine = editor.getView("Sunshine");
		// A change made in code reaches the open editor without any action from the user.
		SampleSimulation.waitFor("the live value", () -> sunshine.getValue() == 9);
		enter(sunshine, "7");
		assertEquals(7f, sim.substrate.getPropertyObject("Sunshine").getFloatval(), 0f);

		AttributeView steps = editor.getView("Ladybug_steps");
		Label name = (Label) SampleSimulation.find(steps, Label.class);
		SampleSimulation.post(name, MouseEvent.MOUSE_PRESSED, 2, 2, MouseEvent.BUTTON1_DOWN_MASK, 1, MouseEvent.BUTTON1);
		// A press on a name selects that view and clears the selection of the others.
		SampleSimulation.waitFor("the one selection", () -> steps.isSelected() && !sunshine.isSelected()
				&& !editor.getView("Apples").isSelected());
		// The parameters object is taken before editing, to show that OK changes it in place.
		PlotParameters parameters = sim.substrate.getPropertyObject("Ladybug_steps").getPlotParameters();

		SampleSimulation.act(SampleSimulation.button(editor, rsc.str("93")));
		PlotDialog dialog = (PlotDialog) SampleSimulation.showing(PlotDialog.class);
		// Field 0 holds the window name and field 2 the minimum, as the later asserts show.
		List fields = SampleSimulation.all(dialog, TextField.class);
		((TextField) fields.get(0)).setText("Bugs");
		((TextField) fields.get(2)).setText("five");
		SampleSimulation.act(SampleSimulation.button(dialog, rsc.str("47")));
		assertTrue(dialog.isShowing());
		// The minimum five is not a number, so OK stored nothing, not even the valid name, and the
		// dialog stayed open.
		assertEquals("Ladybugs", parameters.getWindowName());
		((TextField) fields.get(2)).setText("5");
		SampleSimulation.act(SampleSimulation.button(dialog, rsc.str("47")));
		assertFalse(dialog.isShowing());
		// With every field valid, OK stores all of them and closes the dialog.
		assertEquals("Bugs", parameters.getWindowName());
		assertEquals(5.0, parameters.getMin(), 0.0);

		SampleSimulation.act(SampleSimulation.button(editor, rsc.str("93")));
		dialog = (PlotDialog) SampleSimulation.showing(PlotDialog.class);
		((TextField) SampleSimulation.all(dialog, TextField.class).get(0)).setText("Cancelled");
		SampleSimulation.act(SampleSimulation.button(dialog, rsc.str("48")));
		SampleSimulation.act(SampleSimulation.button(editor, rsc.str("93")));
		dialog = (PlotDialog) SampleSimulation.showing(PlotDialog.class);
		((TextField) SampleSimulation.all(dialog, TextField.class).get(0)).setText("Closed");
		SampleSimulation.closeWindow(dialog);
		assertFalse(dialog.isShowing());
		// Neither the cancel button nor closing the window stores the edited name.
		assertEquals("Bugs", parameters.getWindowName());
	}

	private PlotWindow runUntilPlotted() throws Exception {
		sim.runAndStop(5);	// the last cycle plotted
		return (PlotWindow) SampleSimulation.showing(PlotWindow.class);
	}

	/** Chooses the n-th item of the plot window's context menu. */
	private static void contextMenu(PlotWindow window, int item) throws Exception {
		// The first Canvas is the plot area. A right press and release there open its context
		// menu.
		Canvas canvas = (Canvas) SampleSimulation.find(window, Canvas.class);
		SampleSimulation.post(canvas, MouseEvent.MOUSE_PRESSED, 50, 50, MouseEvent.BUTTON3_DOWN_MASK, 1, MouseEvent.BUTTON3);
		SampleSimulation.post(canvas, MouseEvent.MOUSE_RELEASED, 50, 50, 0, 1, MouseEvent.BUTTON3);
		SampleSimulation.idle();
		SampleSimulation.chooseMenuItem(item);
	}

	/** The time at the right edge of the window's view. */
	private static int viewEnd(PlotWindow window) throws Exception {
		// _maxTime is private, so it is read by reflection.
		Field maxTime = PlotWindow.class.getDeclaredField("_maxTime");
		maxTime.setAccessible(true);
		return maxTime.getInt(window);
	}

	@Test
	public void aPlotWindowPlotsEachCycleExportsResetsAndCloses() throws Exception {
		PlotWindow window = runUntilPlotted();
		assertEquals("Plot: Ladybugs", window.getTitle());
		Scrollbar time = (Scrollbar) SampleSimulation.find(window, Scrollbar.class);
		SampleSimulation.waitFor("a plot of each cycle, the thumb's last place the newest",
				() -> time.getMaximum() - time.getVisibleAmount() == sim.cycles.get());
		int steps = (int) sim.cycles.get();

		File exported = File.createTempFile("plot", ".txt");
		exported.deleteOnExit();
		contextMenu(window, 3);
		JDialog chooserDialog = (JDialog) SampleSimulation.showing(JDialog.class);
		JFileChooser chooser = (JFileChooser) SampleSimulation.find(chooserDialog.getContentPane(), JFileChooser.class);
		// The file chooser is driven on the event thread, since Swing components belong to it.
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(exported);
			chooser.approveSelection();
		});
		SampleSimulation.waitFor("the export", () -> exported.length() > 0 && !chooserDialog.isShowing());
		List lines = Files.readAllLines(exported.toPath());
		assertEquals("Steps\t", lines.get(2));
		// Three lines come before one line per plotted step. After 5 steps, for example, the file
		// has 8 lines, and the third is the column header.
		assertEquals(3 + steps, lines.size());
		float last = Float.parseFloat(((String) lines.get(lines.size() - 1)).trim());
		assertEquals(sim.substrate.getPropertyObject("Ladybug_steps").getFloatval(), last, 0f);	// the newest step

		// a drag held still stops at the newest step, and at time 0
		Canvas canvas = (Canvas) SampleSimulation.find(window, Canvas.class);
		window.gotoTime(0);
		SampleSimulation.post(canvas, MouseEvent.MOUSE_PRESSED, 200, 50, MouseEvent.BUTTON1_DOWN_MASK, 1, MouseEvent.BUTTON1);
		SampleSimulation.post(canvas, MouseEvent.MOUSE_DRAGGED, 300, 50, MouseEvent.BUTTON1_DOWN_MASK, 0, MouseEvent.NOBUTTON);
		// The pointer is held still past the right of the press. The pause lets the drag keep
		// scrolling until it stops at the newest step. The drag to the left then stops at 0.
		Thread.sleep(400);
		assertEquals(steps, viewEnd(window));
		SampleSimulation.post(canvas, MouseEvent.MOUSE_DRAGGED, 100, 50, MouseEvent.BUTTON1_DOWN_MASK, 0, MouseEvent.NOBUTTON);
		Thread.sleep(400);
		assertEquals(0, viewEnd(window));
		SampleSimulation.post(canvas, MouseEvent.MOUSE_RELEASED, 100, 50, 0, 1, MouseEvent.BUTTON1);

		contextMenu(window, 4);
		// Item 4 resets the window, and the time bar returns to 0.
		assertEquals(0, time.getValue());

		SampleSimulation.closeWindow(window);
		assertFalse(window.isShowing());
		sim.clickControl(ControlPanel.STEP);
		// Once the window is closed, the next step opens a new one.
		assertNotSame(window, SampleSimulation.showing(PlotWindow.class));
	}

	@Test
	public void theInputDialogsOfSetRangeAndGoToTimeAnswerOkCancelAndEnter() throws Exception {
		PlotWindow window = runUntilPlotted();
		contextMenu(window, 1);
		InputDialog range = (InputDialog) SampleSimulation.showing(InputDialog.class);
		List fields = SampleSimulation.all(range, TextField.class);
		((TextField) fields.get(0)).setText("500");
		((TextField) fields.get(1)).setText("-5");
		SampleSimulation.act(SampleSimulation.button(range, rsc.str("47")));
		assertEquals(-5.0, window.getMinValue(), 0.0);
		assertEquals(500.0, window.getMaxValue(), 0.0);

		contextMenu(window, 1);
		range = (InputDialog) SampleSimulation.showing(InputDialog.class);
		((TextField) SampleSimulation.all(range, TextField.class).get(0)).setText("600");
		SampleSimulation.act(SampleSimulation.button(range, rsc.str("48")));
		// Cancel leaves the earlier maximum of 500.
		assertEquals(500.0, window.getMaxValue(), 0.0);

		contextMenu(window, 2);
		InputDialog goTo = (InputDialog) SampleSimulation.showing(InputDialog.class);
		TextField timeField = (TextField) SampleSimulation.find(goTo, TextField.class);
		timeField.setText("2");
		// Enter in the time field acts as OK: the dialog closes and the time bar moves to 2.
		SampleSimulation.act(timeField);
		assertFalse(goTo.isShowing());
		assertEquals(2, ((Scrollbar) SampleSimulation.find(window, Scrollbar.class)).getValue());
	}
}
