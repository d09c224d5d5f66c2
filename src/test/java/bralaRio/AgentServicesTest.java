/*
 * Checks the agents' key, say and hear, and sound services on the sample simulation. Test agents
 * are added to the worksheet by class name, and the simulation is driven through the control
 * panel. Each step waits until the cycle counter reaches the expected number and the stop has
 * latched. That way the lists the agents record have exactly one entry per cycle, and the
 * assertions can compare them with fixed lists.
 */
package bralaRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import org.junit.Rule;
import org.junit.Test;

import host.HostContext;

/** The agents' services: keys, say and hear, sounds. */
public class AgentServicesTest {
	/**
	 * JUnit makes a new test instance per test method, so each test gets its own SampleSimulation.
	 */
	@Rule
	public final SampleSimulation sim = new SampleSimulation();

	/** Records, each cycle, whether H counts as pressed. */
	public static class KeyWatcher extends ActiveAgent {
		/**
		 * One entry per whileRunning call, so entry i belongs to cycle i + 1.
		 */
		final Vector seen = new Vector();

		public void whileRunning() {
			seen.addElement(Boolean.valueOf(key_pressed(4)));
		}
	}

	/** Presses H in its third cycle, after the watcher has asked. */
	public static class KeyPresser extends ActiveAgent {
		int cycle;

		public void whileRunning() {
			// The key goes straight to the worksheet's key monitor in the middle of cycle 3. The
			// watcher, in a later cell, still sees it then only because of the order the worksheet
			// runs agents in.
			if (++cycle == 3)
				((AgentsheetsWorksheet) theSheet).keyMonitor.keyPressed(
						new KeyEvent(theSheet, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_H, 'h'));
		}
	}

	/**
	 * Says hello in its first cycle. It waits for the test's permit each cycle, so the Step click
	 * has cleared the message line before anything is said.
	 */
	public static class Talker extends ActiveAgent {
		/**
		 * The count starts at 0, so each cycle blocks until the test releases one permit.
		 */
		static final Semaphore permits = new Semaphore(0);

		public void whileRunning() {
			permits.acquireUninterruptibly();
			// Time stamp 0 is the first cycle, so hello is said once.
			if (((AgentsheetsWorksheet) theSheet).getSimTimeStamp() == 0)
				say("hello");
		}
	}

	/** Records, each cycle, whether it hears hello. */
	public static class Listener extends ActiveAgent {
		final Vector heard = new Vector();

		public void whileRunning() {
			// The words differ in case from what the talker says, and the test expects them to
			// match.
			heard.addElement(Boolean.valueOf(hear("HELLO")));
		}
	}

	public static class Singer extends ActiveAgent {
		public void whileRunning() {
			play_sound("chirp");
		}
	}

	/**
	 * Waiting for both the count and the latched stop keeps the next Step click from arriving
	 * while a cycle still runs.
	 */
	private void step(long cycle) throws Exception {
		sim.clickControl(ControlPanel.STEP);
		SampleSimulation.waitFor("cycle " + cycle, () -> sim.cycles.get() == cycle && sim.stopLatched());
	}

	@Test
	public void aKeyIsSeenByEveryAgentForOneWholeCycle() throws Exception {
		Agent first = sim.agentAt(2, 2), second = sim.agentAt(5, 6);
		sim.substrate.addWorksheetAgent("bralaRio.AgentServicesTest$KeyPresser", 0, 0, 0);
		KeyWatcher watcher = (KeyWatcher) sim.substrate.addWorksheetAgent("bralaRio.AgentServicesTest$KeyWatcher", 0, 1, 0);
		step(1);
		// The first step opens a plot window, which takes the keyboard away from the worksheet.
		SampleSimulation.showing(bralaRio.plot.PlotWindow.class);	// which takes the keyboard
		SampleSimulation.idle();
		Point corner = sim.worksheet.getLocationOnScreen();	// beside the cells
		Robot robot = new Robot();
		robot.mouseMove(corner.x + sim.worksheet.getWidth() - 3, corner.y + 3);
		// The click is repeated until the worksheet owns focus, since the plot window can take it
		// back after the first click.
		SampleSimulation.waitFor("the keyboard", () -> {	// again when the plot window takes it back late
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			robot.delay(300);
			return sim.worksheet.isFocusOwner();
		});
		// The key is posted on the event queue, as a real key would arrive, so it goes through the
		// worksheet's own listeners.
		sim.worksheet.getToolkit().getSystemEventQueue().postEvent(new KeyEvent(sim.worksheet,
				KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_H, 'h'));
		SampleSimulation.idle();
		for (int cycle = 2; cycle <= 5; cycle++)
			step(cycle);

		// Trace: cycle 1 has no key. The posted key is seen in cycle 2 and gone in cycle 3. The
		// presser's key in cycle 3 comes after the watcher asked, so it is seen in cycle 4 and
		// gone in cycle 5.
		assertEquals(Arrays.asList(false, true, false, true, false), watcher.seen);
		assertEquals("Ladybug_red", Agent.depictionNames[first.getCurrentDepiction()]);	// they said hello
		assertEquals("Ladybug_red", Agent.depictionNames[second.getCurrentDepiction()]);	// and heard it
	}

	@Test
	public void otherAgentsHearWhatIsSaidUntilItIsForgotten() throws Exception {
		Listener listener = (Listener) sim.substrate.addWorksheetAgent("bralaRio.AgentServicesTest$Listener", 0, 0, 0);
		Talker talker = (Talker) sim.substrate.addWorksheetAgent("bralaRio.AgentServicesTest$Talker", 7, 9, 0);
		for (int cycle = 1; cycle <= 6; cycle++) {
			sim.clickControl(ControlPanel.STEP);
			// The release comes after the Step click, so the message line has been cleared before
			// the talker speaks.
			Talker.permits.release();
			long number = cycle;
			SampleSimulation.waitFor("cycle " + cycle, () -> sim.cycles.get() == number && sim.stopLatched());
			if (cycle == 1) {
				assertEquals("hello", sim.message());
				// The talker does not hear what it said itself.
				assertFalse(talker.hear("hello"));
			}
			if (cycle == 5)
				SampleSimulation.waitFor("the message line cleared", () -> sim.message().equals(""));
		}
		// Said in cycle 1, hello is heard in cycles 1 to 5 and forgotten in cycle 6.
		assertEquals(Arrays.asList(true, true, true, true, true, false), listener.heard);
		assertTrue(Agent.isHearSayEmpty());

		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		sim.worksheet.paintSpeechCircle(new Point(50, 50), 5, talker, image.getGraphics());
		assertEquals(Color.black, new Color(image.getRGB(50 + 16 + 26, 50 + 16)));
		sim.worksheet.paintSpeechCircle(new Point(50, 50), 20, talker, image.getGraphics());
		// Raising the second argument by 15 moves the black edge 30 pixels to the right.
		assertEquals(Color.black, new Color(image.getRGB(50 + 16 + 56, 50 + 16)));
	}

	@Test
	public void aSoundPlaysAndStopStopsItThroughTheHost() throws Exception {
		Vector stops = new Vector();
		// The host context records each stopAllSounds call while still doing its own work.
		sim.substrate.setSimContext(new HostContext() {
			public void stopAllSounds() {
				super.stopAllSounds();
				stops.addElement(this);
			}
		});
		sim.substrate.addWorksheetAgent("bralaRio.AgentServicesTest$Singer", 0, 0, 0);
		sim.clickControl(ControlPanel.RUN);
		sim.waitForCycles(2);
		sim.clickControl(ControlPanel.STOP);

		// One Stop click reaches the host exactly once.
		assertEquals(1, stops.size());
		// loadAudioClip returns the cached clip for a name it has loaded before. So the list holds
		// it only if the singer's sound was loaded under chirp plus the audio extension.
		assertTrue(Collections.list(ResLoader.getAudioClips()).contains(
				ResLoader.loadAudioClip("chirp" + Constants.DOT_AUDIO_EXT, sim.substrate)));
	}
}
