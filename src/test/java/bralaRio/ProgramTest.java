/*
 * Starts the sample simulation through the SampleSimulation rule before each test and closes it
 * afterwards, then checks the starting screen and one run. The first test reads the frame's
 * components, the worksheet's agents, the tools and the gallery as the sample parameters set them.
 * The second adds a CountingAgent, presses Run and Stop by posted mouse clicks, waits for its
 * clean-up and checks the counts, then that nothing more happens once stopped.
 */
package bralaRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Choice;
import java.awt.Frame;
import java.awt.Point;

import org.junit.Rule;
import org.junit.Test;

/** The program starts with the sample simulation, runs and stops. */
public class ProgramTest {
	/**
	 * As a rule, each test gets a freshly started simulation, and every window is disposed after
	 * it, whether it passes or fails.
	 */
	@Rule
	public final SampleSimulation sim = new SampleSimulation();

	@Test
	public void startShowsTheSampleSimulationStopped() throws Exception {
		assertTrue(((Frame) sim.substrate.getParent()).isShowing());
		Choice chooser = (Choice) SampleSimulation.find(sim.substrate, Choice.class);
		assertEquals(2, chooser.getItemCount());
		assertEquals("meadow.xml", chooser.getSelectedItem());
		assertNotNull(SampleSimulation.find(sim.substrate, ImageButton.class));
		assertNotNull(SampleSimulation.find(sim.substrate, Slider.class));

		assertEquals(2, sim.count("Ladybug"));
		assertEquals(2, sim.count("Rock"));
		assertEquals("Ladybug", sim.agentAt(2, 2).getClass().getName());
		assertEquals(2, sim.substrate._getCurrentToolValue());	// DefaultTool=draw
		assertTrue(sim.substrate._getTools().isShowing());

		AgentsheetsGallery gallery = sim.substrate._getGallery();
		assertTrue(gallery.isShowing());
		assertEquals(3, gallery.agentList.size());
		assertEquals("Wire", gallery.getAgentAt(0, 2).getClass().getName());
		assertEquals("Ladybug", gallery.getCurrentAgent().getClass().getName());
		assertEquals(AgentsheetsSubstrate.COLORS[0], sim.substrate._getColor());

		// Checking every id from STOP through CLEAR needs those ids to be consecutive.
		for (int id = ControlPanel.STOP; id <= ControlPanel.CLEAR; id++)
			assertTrue(sim.control(id).isShowing());
		// At start Stop is both pressed and lit, which is what stopLatched requires.
		assertTrue(sim.stopLatched());
	}

	@Test
	public void runMovesTheLadybugsUntilStop() throws Exception {
		CountingAgent counter = (CountingAgent) sim.substrate.addWorksheetAgent("bralaRio.CountingAgent", 0, 0, 0);
		ActiveAgent ladybug = (ActiveAgent) sim.agentAt(2, 2);
		Point before = ladybug.getLocation();

		sim.clickControl(ControlPanel.RUN);
		SampleSimulation.waitFor("a move", () -> !before.equals(ladybug.getLocation()));	// a walk may come back
		sim.waitForCycles(5);
		sim.clickControl(ControlPanel.STOP);
		// The clean-up comes after the run's last cycle, so the counts read below no longer
		// change.
		SampleSimulation.waitFor("clean up", () -> counter.cleanedUp == 1);

		assertEquals(1, counter.initialized);
		assertTrue(counter.tasks >= 5);
		assertTrue(ladybug.getMyFloatAttribute("steps") >= 5);
		assertTrue(sim.substrate.getPropertyObject("Ladybug_steps").getFloatval() >= 10);
		assertTrue(sim.stopLatched());

		// Snapshots both counters, waits 300 ms and expects them unchanged: after Stop, no further
		// tasks or simulationCycle events arrive.
		int tasks = counter.tasks;
		long cycles = sim.cycles.get();
		Thread.sleep(300);
		assertEquals(tasks, counter.tasks);
		assertEquals(cycles, sim.cycles.get());
	}
}
