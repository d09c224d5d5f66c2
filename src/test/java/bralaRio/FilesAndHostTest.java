/*
 * Checks loading and saving of worksheets and galleries, how missing depictions are handled, and
 * the calls between the runtime and an authoring host. describe flattens every worksheet agent, in
 * row-major order, into one line per agent. A saved and reloaded sheet can then be compared with
 * its earlier state as plain text. Host behaviour is watched by overriding HostContext methods,
 * which record each call and still call the super method.
 */
package bralaRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Choice;
import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import host.HostContext;

/** Worksheet, gallery and property files; calls from an authoring host. */
public class FilesAndHostTest {
	@Rule
	public final SampleSimulation sim = new SampleSimulation();
	/**
	 * Set before each test from the fresh simulation.
	 */
	private AgentsheetsWorksheet worksheet;

	@Before
	public void start() {
		worksheet = sim.worksheet;
	}

	private String depiction(Agent agent) {
		return Agent.depictionNames[agent.getCurrentDepiction()];
	}

	/** Each agent of the worksheet: kind, place, depiction, colour and attributes. */
	private String describe() {
		StringBuffer all = new StringBuffer();
		for (int row = 0; row < worksheet.rows; row++)
			for (int column = 0; column < worksheet.columns; column++) {
				ActiveAgent agent = (ActiveAgent) sim.agentAt(row, column);
				if (agent != null) {
					all.append(agent.getClass().getName() + " " + row + "," + column + " "
							+ depiction(agent) + " " + agent.getColor());
					// The attributes are sorted, so two agents with equal attributes always
					// describe the same way.
					Attribute[] attributes = BasicAttributesEditor.sort(agent.getAllAttributes());
					for (int i = 0; i < attributes.length; i++)
						all.append(" " + attributes[i].getIdentifier() + "=" + attributes[i].getFloatval());
					all.append("\n");
				}
			}
		return all.toString();
	}

	@Test
	public void theChooserSwitchesWorksheetsAndFollowsLoadsFromElsewhere() throws Exception {
		Vector loads = new Vector();
		// Records each property change the worksheet fires. Each of the two loads below fires one.
		worksheet.addPropertyChangeListener(evt -> loads.addElement(evt.getNewValue()));
		Choice chooser = (Choice) SampleSimulation.find(sim.substrate, Choice.class);
		chooser.select("pond.xml");
		chooser.getToolkit().getSystemEventQueue().postEvent(
				new ItemEvent(chooser, ItemEvent.ITEM_STATE_CHANGED, "pond.xml", ItemEvent.SELECTED));
		SampleSimulation.idle();
		assertEquals("pond.xml", sim.substrate.XMLWorksheet);
		assertEquals("Ladybug_red", depiction(sim.agentAt(1, 1)));
		assertEquals(2, sim.count("Wire"));
		assertTrue(worksheet.hasBackground());

		worksheet.loadWorksheet("meadow.xml");
		SampleSimulation.idle();
		// A load started in code also moves the chooser to the loaded file.
		assertEquals("meadow.xml", chooser.getSelectedItem());
		assertEquals(2, sim.count("Rock"));
		assertFalse(worksheet.hasBackground());
		assertEquals(2, loads.size());
	}

	@Test
	public void aSavedWorksheetAndGalleryLoadBackTheSame() throws Exception {
		worksheet.loadWorksheet("pond.xml");
		ActiveAgent ladybug = (ActiveAgent) sim.agentAt(1, 1);
		ladybug.set("steps", 3.5f);
		ladybug.set("age", -2f);
		((ActiveAgent) sim.agentAt(3, 3)).set_color(4);
		// The snapshot holds a fractional value, a negative value and a changed colour, so the
		// round trip has to keep all of them.
		String before = describe();

		StringWriter saved = new StringWriter();
		xmlLoader.saveWorksheet(sim.substrate, saved);
		// Without a host context the file names the application unknown. With HostContext it names
		// Sample.
		assertTrue(saved.toString(), saved.toString().contains("application=\"unknown\""));
		worksheet.clearSheet();
		// The sheet and background are cleared first, so everything has to come back from the
		// saved text.
		worksheet.clearBackground();
		assertTrue(xmlLoader.loadWorksheet(sim.substrate, new ByteArrayInputStream(saved.toString().getBytes("UTF-8"))));
		assertEquals(before, describe());
		assertEquals("pond.gif", worksheet.getBackgroundImageName());
		assertTrue(worksheet.hasBackground());
		assertEquals(320, sim.substrate.xmlWidth);

		sim.substrate.setSimContext(new HostContext());
		saved = new StringWriter();
		xmlLoader.saveWorksheet(sim.substrate, saved);
		assertTrue(saved.toString().contains("application=\"Sample\""));

		AgentsheetsGallery gallery = sim.substrate._getGallery();
		StringWriter savedGallery = new StringWriter();
		xmlLoader.saveGallery(sim.substrate, savedGallery);
		gallery.clearSheet();
		xmlLoader.loadGallery(sim.substrate, new ByteArrayInputStream(savedGallery.toString().getBytes("UTF-8")));
		// The gallery reloads as three agents, with kinds and depictions in their cells.
		assertEquals(3, gallery.agentList.size());
		assertEquals("Rock", gallery.getAgentAt(0, 1).getClass().getName());
		assertEquals("Wire", depiction(gallery.getAgentAt(0, 2)));
	}

	@Test
	public void aMissingDepictionIsReportedOnceAndTheKindsOwnIsTaken() throws Exception {
		String file = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<worksheet version=\"2.0\" application=\"Sample\" x=\"0\" y=\"0\" width=\"320\" height=\"256\">\n"
				+ "<agent name=\"Ladybug\" x=\"1\" y=\"0\" depiction=\"Ladybug_blue\" >\n"
				+ "<agent name=\"Rock\" x=\"2\" y=\"0\" depiction=\"Rock_big\" >\n"
				+ "<agent name=\"Wire\" x=\"3\" y=\"0\" depiction=\"Wire_ns\" >\n"
				+ "</worksheet>\n";
		worksheet.clearSheet();
		assertTrue(xmlLoader.loadWorksheet(sim.substrate, new ByteArrayInputStream(file.getBytes("UTF-8"))));

		// Only Ladybug_blue is named on the message line.
		assertEquals("Missing depiction \"Ladybug_blue\"", sim.message());
		assertEquals("Ladybug", depiction(sim.agentAt(0, 1)));
		// Rock_big ends as the kind's own depiction, just like Ladybug_blue, while Wire_ns is
		// kept.
		assertEquals("Rock", depiction(sim.agentAt(0, 2)));
		assertEquals("Wire_ns", depiction(sim.agentAt(0, 3)));
	}

	@Test
	public void theHostOpensEditorsReplacesImagesSelectsDepictionsAndRemovesKinds() throws Exception {
		Vector opened = new Vector();
		sim.substrate.setSimContext(new HostContext() {
			public void openBehaviorEditor(String agentName) {
				super.openBehaviorEditor(agentName);
				opened.addElement(agentName);
			}
		});
		sim.selectTool("point");
		java.awt.Point p = SampleSimulation.centre(worksheet, 1, 4);
		// A click count of 2 makes a double click with the point tool, which asks the host to open
		// the behaviour editor for the agent's kind.
		SampleSimulation.post(worksheet, MouseEvent.MOUSE_PRESSED, p.x, p.y, MouseEvent.BUTTON1_DOWN_MASK, 2, MouseEvent.BUTTON1);
		SampleSimulation.post(worksheet, MouseEvent.MOUSE_RELEASED, p.x, p.y, 0, 2, MouseEvent.BUTTON1);
		SampleSimulation.idle();
		assertEquals("Rock", opened.elementAt(0));

		BufferedImage white = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		white.getGraphics().fillRect(0, 0, 32, 32);
		Agent.updateDepiction("Rock", white);
		// The new image shows only after the whole worksheet is invalidated.
		worksheet.invalidateAll();
		assertEquals(Color.white, SampleSimulation.pixel(worksheet, 6, 8));

		AgentsheetsGallery gallery = sim.substrate._getGallery();
		// The name, written with a space, selects the gallery agent whose depiction is
		// Ladybug_red.
		gallery.setSelectedDepiction("Ladybug red");
		assertSame(gallery.getAgentAt(0, 0), gallery.getCurrentAgent());
		assertEquals("Ladybug_red", depiction(gallery.getCurrentAgent()));

		CountingAgent counter = sim.runAndStop(2);	// a ladybug moving while it is removed would stay in its cell
		// Given in lower case, the kind name still removes every Ladybug.
		worksheet.removeAllAgentsOfType("ladybug");
		int tasks = counter.tasks;
		sim.clickControl(ControlPanel.STEP);
		// Waiting for the counter to grow makes sure a whole step ran after the removal.
		SampleSimulation.waitFor("a step", () -> sim.stopLatched() && counter.tasks > tasks);
		assertEquals(0, sim.count("Ladybug"));
		assertEquals(2, sim.count("Rock"));
		assertNull(sim.agentAt(2, 2));
	}
}
