/*
 * Drives the Step, Run, Reset and Clear controls, the speed slider, a recognised phrase and two
 * failing agents, each against a freshly started sample simulation. The three nested ActiveAgent
 * subclasses are added to the worksheet by class name through addWorksheetAgent and act in
 * whileRunning, once per cycle. The tests count cycles through the substrate's simulationCycle
 * events and then check the Stop control, the message line, the agents' attributes and the host's
 * error callback.
 */
package bralaRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

import host.HostContext;

/** The simulation controls. */
public class SimulationControlsTest {
	@Rule
	public final SampleSimulation sim = new SampleSimulation();

	/** Records, for each cycle, whether it heard the phrase "go". */
	public static class SpeechListener extends ActiveAgent {
		/**
		 * One Boolean per cycle, in cycle order.
		 */
		final Vector heard = new Vector();

		public void whileRunning() {
			heard.addElement(Boolean.valueOf(speech_recognized("go")));
		}
	}

	/**
	 * In its third cycle, asks itself to jump, which it does not understand. (The Run click clears
	 * the message line after it starts the run, so the first cycle is left alone.)
	 */
	public static class Jumper extends ActiveAgent {
		/**
		 * Starts at 0; the pre-increment makes the third call see 3.
		 */
		int cycle;

		public void whileRunning() {
			if (++cycle == 3)
				on("jump");
		}
	}

	/** Fails in its third cycle. */
	public static class Thrower extends ActiveAgent {
		int cycle;

		public void whileRunning() {
			if (++cycle == 3)
				throw new IllegalStateException("boom");
		}
	}

	@Test
	public void stepRunsOneCycleThenStops() throws Exception {
		CountingAgent counter = (CountingAgent) sim.substrate.addWorksheetAgent("bralaRio.CountingAgent", 0, 0, 0);
		ActiveAgent ladybug = (ActiveAgent) sim.agentAt(2, 2);
		sim.clickControl(ControlPanel.STEP);
		SampleSimulation.waitFor("one cycle", () -> sim.cycles.get() == 1);
		// A further 200 ms lets a second cycle show in the counts below, had Step started a full
		// run.
		Thread.sleep(200);

		assertEquals(1, sim.cycles.get());
		assertEquals(1, counter.tasks);
		// One cycle moves the ladybug once, so its steps attribute is exactly 1.
		assertEquals(1f, ladybug.getMyFloatAttribute("steps"), 0f);
		assertTrue(sim.stopLatched());
		// Step leaves Run neither pressed nor lit.
		assertFalse(sim.control(ControlPanel.RUN).pressed());
		assertFalse(sim.control(ControlPanel.RUN).lit());
	}

	@Test
	public void theSlowestSpeedSlowsTheCycles() throws Exception {
		Slider slider = (Slider) SampleSimulation.find(sim.substrate, Slider.class);
		sim.clickControl(ControlPanel.RUN);
		sim.waitForCycles(1);
		// Timing starts after the first cycle so start-up is left out; fast is the mean of ten
		// cycles in nanoseconds.
		long start = System.nanoTime();
		sim.waitForCycles(10);
		long fast = (System.nanoTime() - start) / 10;

		// A click at x 0 puts the slider at its minimum, 0.0; one full cycle is then timed,
		// starting after the next cycle begins.
		SampleSimulation.click(slider, 0, 5);
		assertEquals(0.0, slider.getValue(), 0.0);
		sim.waitForCycles(1);
		start = System.nanoTime();
		sim.waitForCycles(1);
		long slow = System.nanoTime() - start;

		// Setting the slider back to 1.0 at its right edge restores full speed; the check needs
		// the slow cycle to take over 20 times the fast mean, so a 2 ms mean needs more than 40
		// ms.
		SampleSimulation.click(slider, slider.getWidth(), 5);
		assertEquals(1.0, slider.getValue(), 0.0);
		assertTrue("fast " + fast + " ns, slow " + slow + " ns", slow > 20 * fast);
	}

	/**
	 * The 60 s timeout bounds the whole test, which holds several waits of up to 10 s each.
	 */
	@Test(timeout = 60000)
	public void resetStopsAndReloadsTheWorksheetAndProperties() throws Exception {
		Vector told = new Vector();
		sim.substrate.addResetListener(evt -> told.addElement(evt));
		sim.clickControl(ControlPanel.RUN);
		sim.waitForCycles(3);
		sim.clickControl(ControlPanel.RESET);
		// Polls because the reload need not be finished when the click returns.
		SampleSimulation.waitFor("the reset", () -> sim.stopLatched() && sim.count("Ladybug") == 2
				&& sim.agentAt(2, 2) != null && sim.agentAt(5, 6) != null);

		assertEquals(0f, ((ActiveAgent) sim.agentAt(2, 2)).getMyFloatAttribute("steps"), 0f);
		assertEquals(0f, ((ActiveAgent) sim.agentAt(5, 6)).getMyFloatAttribute("steps"), 0f);
		assertEquals(0f, sim.substrate.getPropertyObject("Ladybug_steps").getFloatval(), 0f);
		// Four agents after the reload: the two ladybugs and the two rocks found at start.
		assertEquals(4, sim.worksheet.agentList.size());
		// Each Reset tells a listener once.
		assertEquals(1, told.size());
		assertFalse(sim.control(ControlPanel.RESET).pressed());

		// a property it cannot read ends the load of the sheet
		assertFalse(xmlLoader.loadPropertysheet(sim.substrate, "cut-properties.xml"));
		assertEquals(3f, sim.substrate.getPropertyObject("Read").getFloatval(), 0f);
	}

	@Test
	public void clearEmptiesTheWorksheet() throws Exception {
		sim.clickControl(ControlPanel.CLEAR);

		assertEquals(0, sim.worksheet.agentList.size());
		// Clear empties the active agent queue as well as the agent list, and leaves Stop latched.
		assertTrue(sim.worksheet.activeAgentQueue.isEmpty());
		for (int row = 0; row < sim.worksheet.rows; row++)
			for (int column = 0; column < sim.worksheet.columns; column++)
				assertEquals(null, sim.agentAt(row, column));
		assertTrue(sim.stopLatched());
	}

	@Test
	public void aRecognisedPhraseStepsOnceAndLastsOneCycle() throws Exception {
		SpeechListener listener = (SpeechListener) sim.substrate.addWorksheetAgent(
				"bralaRio.SimulationControlsTest$SpeechListener", 0, 0, 0);
		// Given as "Go" and asked for as "go", so the recognition ignores this difference in case;
		// recognising the phrase starts a single step with no click.
		sim.worksheet.setSpeechRecognized("Go");
		SampleSimulation.waitFor("the step", () -> sim.cycles.get() == 1 && sim.stopLatched());
		sim.clickControl(ControlPanel.STEP);
		SampleSimulation.waitFor("the next step", () -> sim.cycles.get() == 2 && sim.stopLatched());

		// Two cycles ran: the step the phrase started heard it, the clicked step did not, so the
		// phrase lasts only one cycle.
		assertEquals(2, listener.heard.size());
		assertEquals(Boolean.TRUE, listener.heard.elementAt(0));
		assertEquals(Boolean.FALSE, listener.heard.elementAt(1));
	}

	@Test
	public void anAgentThatDoesNotUnderstandStopsTheRunAndIsSelected() throws Exception {
		Agent jumper = sim.substrate.addWorksheetAgent("bralaRio.SimulationControlsTest$Jumper", 0, 0, 0);
		sim.clickControl(ControlPanel.RUN);
		// Waits for both the stop and the message, since they need not arrive together.
		SampleSimulation.waitFor("the stop", () -> sim.stopLatched() && sim.message().contains("jump"));

		assertTrue(sim.message(), sim.message().contains("Jumper"));
		// Errors are shown in red on the message line.
		assertEquals(Color.red, sim.messageField().getForeground());
		// on() selects the agent after the stop and the message
		SampleSimulation.waitFor("the agent selected", () -> sim.worksheet.getCurrentAgent() == jumper && jumper.highlight);
	}

	@Test
	public void anExceptionInAnAgentStopsTheRunAndReachesTheHost() throws Exception {
		Vector shown = new Vector();
		// The override keeps the host's own error display and also records the message for the
		// test.
		sim.substrate.setSimContext(new HostContext() {
			public void showErrorMessage(String message) {
				super.showErrorMessage(message);
				shown.addElement(message);
			}
		});
		sim.substrate.addWorksheetAgent("bralaRio.SimulationControlsTest$Thrower", 0, 0, 0);
		sim.clickControl(ControlPanel.RUN);
		SampleSimulation.waitFor("the host", () -> shown.size() == 1);

		assertTrue(shown.elementAt(0).toString().contains("boom"));
		assertTrue(sim.message().contains("boom"));
		assertEquals(Color.red, sim.messageField().getForeground());
		// Once Stop is latched, no further cycle is counted over the next 200 ms.
		SampleSimulation.waitFor("the stop", () -> sim.stopLatched());
		long cycles = sim.cycles.get();
		Thread.sleep(200);
		assertEquals(cycles, sim.cycles.get());
	}
}
