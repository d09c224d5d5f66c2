/*
 * Edits the sample worksheet the way a user would, by posting mouse events to the gallery, the
 * colour palette, the tool palette and the worksheet, then reads back agents, depictions, colours,
 * the message line and painted pixels. The @Before method runs after the rule has started the
 * simulation and caches the worksheet, gallery and palette. A test that restarts the simulation
 * must call it again, because the cached references then belong to the closed one. Cells are
 * addressed as row, then column, everywhere.
 */
package bralaRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/** Editing the worksheet with the tools, the gallery and the colour palette. */
public class WorksheetEditingTest {
	@Rule
	public final SampleSimulation sim = new SampleSimulation();
	private AgentsheetsWorksheet worksheet;
	private AgentsheetsGallery gallery;
	private ColorPalette palette;

	@Before
	public void start() {
		worksheet = sim.worksheet;
		gallery = sim.substrate._getGallery();
		palette = (ColorPalette) SampleSimulation.find(sim.substrate, ColorPalette.class);
	}

	/**
	 * Throws NullPointerException for a cell with no agent on top, as agentAt returns null there.
	 */
	private String depiction(int row, int column) {
		return Agent.depictionNames[sim.agentAt(row, column).getCurrentDepiction()];
	}

	@Test
	public void drawMakesAgentsOfTheSelectedKindInThePaletteColour() throws Exception {
		// Gallery cell (0,1) holds the Rock, and palette cell (0,2) selects the green the
		// assertions expect.
		SampleSimulation.clickCell(gallery, 0, 1);
		assertEquals("Rock", gallery.getCurrentAgent().getClass().getName());
		SampleSimulation.clickCell(palette, 0, 2);
		// With the default draw tool, one click and a three-cell drag put a rock on each of four
		// cells.
		SampleSimulation.clickCell(worksheet, 0, 0);
		SampleSimulation.drag(worksheet, new int[][] { { 7, 0 }, { 7, 1 }, { 7, 2 } });

		int[][] drawn = { { 0, 0 }, { 7, 0 }, { 7, 1 }, { 7, 2 } };
		for (int i = 0; i < drawn.length; i++) {
			Agent rock = sim.agentAt(drawn[i][0], drawn[i][1]);
			assertEquals("Rock", rock.getClass().getName());
			assertEquals(Color.green, rock.getColor());
		}
		// The 2 rocks loaded at start plus 4 drawn make 6, and with the 2 ladybugs the active
		// queue holds 8.
		assertEquals(6, sim.count("Rock"));
		assertEquals(8, worksheet.activeAgentQueue.elementCount());
	}

	@Test
	public void eraseAndTheRubberBandToolsActOnACellAndARange() throws Exception {
		sim.selectTool("erase");
		SampleSimulation.clickCell(worksheet, 2, 2);
		assertNull(sim.agentAt(2, 2));
		// Erasing one of the four loaded agents leaves 3 in the queue.
		assertEquals(3, worksheet.activeAgentQueue.elementCount());

		sim.selectTool("fill_range");
		// Fills the rectangle between the press at (0,0) and the release at (1,2), 6 cells of
		// ladybugs, which with the one ladybug left makes 7.
		SampleSimulation.drag(worksheet, new int[][] { { 0, 0 }, { 1, 1 }, { 1, 2 } });
		for (int row = 0; row <= 1; row++)
			for (int column = 0; column <= 2; column++)
				assertEquals("Ladybug", sim.agentAt(row, column).getClass().getName());
		assertEquals(7, sim.count("Ladybug"));

		sim.selectTool("erase_range");
		// The drag runs the other way, from (1,2) to (0,0), and clears the same six cells, so 3
		// agents remain.
		SampleSimulation.drag(worksheet, new int[][] { { 1, 2 }, { 0, 1 }, { 0, 0 } });
		for (int row = 0; row <= 1; row++)
			for (int column = 0; column <= 2; column++)
				assertNull(sim.agentAt(row, column));
		assertEquals(3, worksheet.agentList.size());
	}

	@Test
	public void pointSelectsAnAgentAndDragsIt() throws Exception {
		Agent ladybug = sim.agentAt(2, 2);
		sim.selectTool("point");
		SampleSimulation.clickCell(worksheet, 2, 2);
		assertSame(ladybug, worksheet.getCurrentAgent());
		assertTrue(ladybug.highlight);

		// Dragging the selected agent moves it to the cell of the release, (3,3), and leaves (2,2)
		// empty.
		SampleSimulation.drag(worksheet, new int[][] { { 2, 2 }, { 2, 3 }, { 3, 3 } });
		assertSame(ladybug, sim.agentAt(3, 3));
		assertNull(sim.agentAt(2, 2));
	}

	@Test
	public void theAgentsParametersLockSelectingDraggingAndChanging() throws Exception {
		// Restarts with changed parameters, then calls start() again so the fields refer to the
		// new simulation's components.
		sim.close();
		sim.start("AgentsSelectable", "false", "AgentsDraggable", "false", "AgentsChangeable", "false",
				"DefaultTool", "point");
		start();
		Agent ladybug = sim.agentAt(2, 2);
		SampleSimulation.clickCell(worksheet, 2, 2);
		// With selecting locked, a click with the point tool selects nothing.
		assertNull(worksheet.getCurrentAgent());
		SampleSimulation.drag(worksheet, new int[][] { { 2, 2 }, { 2, 3 } });
		assertSame(ladybug, sim.agentAt(2, 2));
		SampleSimulation.rightClickCell(worksheet, 2, 2);
		// The same choice that gives Ladybug_red in the next test leaves the depiction unchanged
		// here; it presses real keys through Robot, so it needs a display and the popup focused.
		SampleSimulation.chooseMenuItem(2);
		assertEquals("Ladybug", depiction(2, 2));
	}

	@Test
	public void aRightClickOffersTheFamilysDepictions() throws Exception {
		sim.selectTool("point");
		SampleSimulation.rightClickCell(worksheet, 2, 2);
		SampleSimulation.chooseMenuItem(2);
		// Polls, as the new depiction may appear after the menu choice returns.
		SampleSimulation.waitFor("the new depiction", () -> depiction(2, 2).equals("Ladybug_red"));

		// The gallery offers the same menu for its own agent at (0,0).
		SampleSimulation.rightClickCell(gallery, 0, 0);
		SampleSimulation.chooseMenuItem(2);
		Agent ladybug = gallery.getAgentAt(0, 0);
		SampleSimulation.waitFor("the new depiction", () -> ladybug.getCurrentDepiction() == Agent.getDepictionIndex("Ladybug_red"));
	}

	@Test
	public void getInfoWhackAndOperateOnSpeakInTheMessageLine() throws Exception {
		sim.selectTool("get_info");
		SampleSimulation.clickCell(worksheet, 5, 6);
		assertEquals("Row 5, column 6: agent Ladybug, depiction Ladybug", sim.message());
		sim.selectTool("whack");
		SampleSimulation.clickCell(worksheet, 1, 4);
		assertEquals("Whack!", sim.message());
		sim.selectTool("operate_on");
		SampleSimulation.clickCell(worksheet, 1, 4);
		assertEquals("Operate on", sim.message());
	}

	@Test
	public void fillRecoloursTheConnectedRegionOrFillsTheEmptyOne() throws Exception {
		// Draws three rocks along row 0 and a lone one at (0,4) in the starting colour, which the
		// check on (0,4) shows is black.
		SampleSimulation.clickCell(gallery, 0, 1);
		SampleSimulation.drag(worksheet, new int[][] { { 0, 0 }, { 0, 1 }, { 0, 2 } });
		SampleSimulation.clickCell(worksheet, 0, 4);
		SampleSimulation.clickCell(palette, 0, 2);
		sim.selectTool("fill");
		// The fill at (0,1) recolours the joined rocks in columns 0 to 2 but not (0,4), which the
		// empty column 3 separates.
		SampleSimulation.clickCell(worksheet, 0, 1);
		for (int column = 0; column <= 2; column++)
			assertEquals(Color.green, sim.agentAt(0, column).getColor());
		assertEquals(Color.black, sim.agentAt(0, 4).getColor());
		// Checks the colour as painted, which differs from the agent's own colour.
		assertEquals(new Color(130, 255, 90), SampleSimulation.pixel(worksheet, 0, 1));

		sim.agentAt(0, 1).fill(null, Color.green, 0, 1, false, 0);	// the colour it has: nothing to do

		sim.clickControl(ControlPanel.CLEAR);
		// On the cleared worksheet a fill click puts a rock in every cell, in the current colour,
		// green, checked at (7,9).
		SampleSimulation.clickCell(worksheet, 3, 3);
		for (int row = 0; row < worksheet.rows; row++)
			for (int column = 0; column < worksheet.columns; column++)
				assertEquals("Rock", sim.agentAt(row, column).getClass().getName());
		assertEquals(Color.green, sim.agentAt(7, 9).getColor());
	}

	@Test
	public void wiresJoinTheWiresBesideThem() throws Exception {
		// Gallery cell (0,2) holds the Wire.
		SampleSimulation.clickCell(gallery, 0, 2);
		for (int column = 0; column < 4; column++)
			SampleSimulation.clickCell(worksheet, 0, column);
		// Each wire takes its depiction from its neighbours: the two inner wires have one on each
		// side and show Wire_ew, the two ends show plain Wire.
		assertEquals("Wire", depiction(0, 0));
		assertEquals("Wire_ew", depiction(0, 1));
		assertEquals("Wire_ew", depiction(0, 2));
		assertEquals("Wire", depiction(0, 3));
		assertEquals(new Color(220, 180, 40), SampleSimulation.pixel(worksheet, 0, 1));

		sim.selectTool("erase");
		// Erasing the end wire turns its neighbour at (0,2) back to Wire, while (0,1) still has
		// wires on both sides.
		SampleSimulation.clickCell(worksheet, 0, 3);
		assertEquals("Wire", depiction(0, 2));
		assertEquals("Wire_ew", depiction(0, 1));
	}

	@Test
	public void coloursTintTheDepictionsAndSmallCellsAreFlatSquares() throws Exception {
		assertEquals(new Color(60, 60, 60), SampleSimulation.pixel(worksheet, 2, 2));
		assertEquals(new Color(255, 60, 60), SampleSimulation.pixel(worksheet, 5, 6));	// color="1"
		SampleSimulation.clickCell(palette, 0, 3);
		SampleSimulation.clickCell(worksheet, 0, 0);
		assertEquals(new Color(60, 60, 255), SampleSimulation.pixel(worksheet, 0, 0));

		// A 1 by 1 sheet with 8-pixel cells, small enough that the depiction is drawn as a flat
		// square of the agent's colour, so the centre pixel is exactly blue.
		AgentsheetsWorksheet small = new AgentsheetsWorksheet(1, 1, 8, 8, sim.substrate);
		Agent dot = new Agent(0, 0, small);
		dot.setCurrentDepiction(0);
		dot.recordColor(Color.blue);
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		dot.drawDepiction(image.getGraphics(), new Point(0, 0));
		assertEquals(Color.blue, new Color(image.getRGB(4, 4)));
	}
}
