/*
 * Keeps a rows-by-columns grid of AgentStacks, each started with a BackgroundAgent, and draws it
 * through an image kept off screen. Changes only mark cells in the invalid array; drawSheet later
 * redraws just the marked cells under the lock on that array and copies the union of their
 * rectangles to the screen, or the whole image when AWT paints. Mouse presses and drags become
 * cell coordinates and Triggers, which sendTrigger hands to the top agent of the cell according to
 * the current tool. Points are used both ways round: calculateRowColumn returns the column in x,
 * while updateCell expects the row in x.
 */
package bralaRio;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A grid of cells, each holding a stack of agents on top of a BackgroundAgent. Cells that change
 * are marked and redrawn together by redrawInvalidRegion, through an image kept off screen.
 */
public class Agentsheet extends Canvas implements MouseListener, MouseMotionListener {

	AgentsheetsSubstrate container;
	int rows;
	int columns;
	int gridWidth;
	int gridHeight;
	int gridOffset;
	/**
	 * Indexed [row][column], like invalid.
	 */
	AgentStack[][] agents;
	/** The agents on the sheet, background agents left out. */
	Vector agentList = new Vector();
	Color highlightColor = Constants.HILIGHT_COLOR;
	Agent currentAgent;
	/**
	 * Set on each press to the pressed cell.
	 */
	int startRow = -1, startColumn = -1;
	/**
	 * The last cell a drag reached; -1 after a release, so the first drag cell after a press is
	 * compared with the pressed cell.
	 */
	int lastRow = -1, lastColumn = -1;

	/**
	 * Marked cells; the array is also the lock that keeps marking and drawing from interleaving,
	 * so a mark set during a draw is not cleared unseen.
	 */
	private final boolean[][] invalid;
	private Image offscreen;
	private Image backgroundImage;
	private String backgroundImageName;

	public Agentsheet(int rows, int columns, int cellWidth, int cellHeight, int offset,
			AgentsheetsSubstrate container) {
		this.container = container;
		this.rows = rows;
		this.columns = columns;
		gridWidth = cellWidth;
		gridHeight = cellHeight;
		gridOffset = offset;
		// Every stack gets its BackgroundAgent first, so peek always finds an agent and clearSheet
		// can skip the bottom element.
		agents = new AgentStack[rows][columns];
		invalid = new boolean[rows][columns];
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < columns; c++) {
				agents[r][c] = new AgentStack();
				agents[r][c].push(new BackgroundAgent(r, c, this));
			}
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	public AgentsheetsSubstrate getContainer() {
		return container;
	}

	public boolean legalLocation(int row, int column) {
		return row >= 0 && row < rows && column >= 0 && column < columns;
	}

	/** The top agent of the cell. */
	public Agent getAgentAt(int row, int column) {
		// The caller must pass a legal location; the stack is never empty because of the
		// background agent.
		return agents[row][column].peek();
	}

	public void addAgent(int row, int column, Agent agent) {
		agents[row][column].push(agent);
		agentList.addElement(agent);
		// The point carries the row in x and the column in y, as updateCell expects.
		updateCell(new Point(row, column), true);
	}

	public void setCurrentAgent(Agent agent) {
		currentAgent = agent;
	}

	public Agent getCurrentAgent() {
		return currentAgent;
	}

	/** Takes every agent but the background ones off the sheet. */
	public void clearSheet() {
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < columns; c++) {
				Enumeration e = agents[r][c].elements();
				// Deleting while enumerating is possible because elements() walks a copy of the
				// stack.
				e.nextElement();	// the background agent stays
				while (e.hasMoreElements())
					agents[r][c].delete((Agent) e.nextElement());
			}
		agentList.removeAllElements();
		// A worksheet also keeps its active agents in a queue, which must be emptied with the
		// list.
		if (this instanceof AgentsheetsWorksheet)
			((AgentsheetsWorksheet) this).activeAgentQueue.removeAllElements();
		invalidateAll();
	}

	//
	// Coordinates
	//

	/** The top left pixel of the cell. */
	public Point calculateCoordinates(int column, int row) {
		// With gridWidth 32, gridOffset 1 and column 3, x is 3 * 33 = 99.
		return new Point(column * (gridWidth + gridOffset), row * (gridHeight + gridOffset));
	}

	/** The cell under the pixel: x is its column, y its row. */
	public Point calculateRowColumn(int x, int y) {
		// floorDiv keeps pixels left of or above the grid negative: x = -5 gives column -1, not 0,
		// so legalLocation rejects it during a drag.
		return new Point(Math.floorDiv(x, gridWidth + gridOffset), Math.floorDiv(y, gridHeight + gridOffset));
	}

	private Dimension gridSize() {
		return new Dimension(columns * (gridWidth + gridOffset), rows * (gridHeight + gridOffset));
	}

	public Dimension getPreferredSize() {
		return gridSize();
	}

	//
	// Drawing
	//

	/** Marks the cell to be redrawn; the point holds the row in x and the column in y. */
	public void updateCell(Point cell, boolean wholeStack) {
		synchronized (invalid) {
			invalid[cell.x][cell.y] = true;
		}
	}

	public void invalidateAll() {
		synchronized (invalid) {
			for (int r = 0; r < rows; r++)
				for (int c = 0; c < columns; c++)
					invalid[r][c] = true;
		}
	}

	/** Draws the marked cells. */
	public void redrawInvalidRegion() {
		// getGraphics is null while the canvas is not displayable; the marks then stay set for the
		// next draw.
		Graphics g = getGraphics();
		if (g != null) {
			drawSheet(g, false);
			g.dispose();
		}
	}

	public void paint(Graphics g) {
		drawSheet(g, true);
	}

	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * Draws the marked cells off screen, then shows them, or the whole sheet. A pending batch of
	 * colorized images is let finish first, and then every cell is redrawn.
	 */
	private void drawSheet(Graphics g, boolean whole) {
		synchronized (invalid) {
			if (Agent.makeColorizedImages(this))
				invalidateAll();
			Dimension size = gridSize();
			// A missing or wrongly sized image is recreated, and since a new image is blank every
			// cell is marked.
			if (offscreen == null || offscreen.getWidth(null) != size.width
					|| offscreen.getHeight(null) != size.height) {
				offscreen = createImage(size.width, size.height);
				// createImage can return null before the canvas is displayable; the marks stay
				// set.
				if (offscreen == null)
					return;
				invalidateAll();
			}
			Graphics og = offscreen.getGraphics();
			Rectangle drawn = null;
			for (int r = 0; r < rows; r++)
				for (int c = 0; c < columns; c++)
					if (invalid[r][c]) {
						invalid[r][c] = false;
						Rectangle cell = drawCell(og, r, c);
						drawn = (drawn == null) ? cell : drawn.union(cell);
					}
			og.dispose();
			// A paint redraws the whole image, since the damaged screen area need not match the
			// marked cells.
			if (whole)
				g.drawImage(offscreen, 0, 0, this);
			else if (drawn != null) {
				// The clip limits the copy to the union of drawn cells; cells inside that
				// rectangle but unmarked are copied unchanged from the image.
				Graphics cg = g.create(drawn.x, drawn.y, drawn.width, drawn.height);
				cg.drawImage(offscreen, -drawn.x, -drawn.y, this);
				cg.dispose();
			}
		}
	}

	private Rectangle drawCell(Graphics g, int row, int column) {
		Point topLeft = calculateCoordinates(column, row);
		// The rectangle takes in the gap of gridOffset on the right and bottom, so the gap is
		// cleared too.
		Rectangle cell = new Rectangle(topLeft.x, topLeft.y, gridWidth + gridOffset, gridHeight + gridOffset);
		g.setColor(getBackground());
		g.fillRect(cell.x, cell.y, cell.width, cell.height);
		if (backgroundImage != null) {
			// The background image is placed in sheet coordinates, so each cell shows its own
			// slice of one picture.
			Graphics cg = g.create(cell.x, cell.y, cell.width, cell.height);
			cg.drawImage(backgroundImage, -cell.x, -cell.y, this);
			cg.dispose();
		}
		// Bottom to top, so the top agent is painted last and stays visible.
		for (Enumeration e = agents[row][column].elements(); e.hasMoreElements(); )
			((Agent) e.nextElement()).drawDepiction(g, topLeft);
		return cell;
	}

	/** Circles the talker's cell, the wider the more it said. */
	public void paintSpeechCircle(Point pixel, int characterLength, ActiveAgent talker, Graphics g) {
		if (g == null)
			return;
		// With gridWidth 32, gridOffset 0 and 5 characters, the radius is 16 + 10 = 26 pixels
		// around the cell centre.
		int radius = (gridWidth + gridOffset) / 2 + 2 * characterLength;
		int x = pixel.x + (gridWidth + gridOffset) / 2;
		int y = pixel.y + (gridHeight + gridOffset) / 2;
		g.setColor(Color.black);
		g.drawOval(x - radius, y - radius, 2 * radius, 2 * radius);
	}

	//
	// Background image
	//

	public void loadBackground(String name) {
		backgroundImageName = name;
		// Every cell shows a piece of the background, so all are marked.
		backgroundImage = ResLoader.loadImageFully(Constants.BG_IMAGE_DIR + name, container);
		invalidateAll();
	}

	public boolean hasBackground() {
		return backgroundImage != null;
	}

	public String getBackgroundImageName() {
		return backgroundImageName;
	}

	public void clearBackground() {
		backgroundImage = null;
		backgroundImageName = null;
		invalidateAll();
	}

	//
	// Mouse
	//

	void sendTrigger(Trigger trigger) {
		int row = trigger.triggerRow;
		int column = trigger.triggerColumn;
		Agent agent = getAgentAt(row, column);
		// Any other tool value changes nothing, but the sheet is still redrawn.
		switch (trigger.triggerValue) {
			case 1: // point
				// Dragging an agent can be turned off by parameter; it is on by default.
				if (!trigger.dragEvent)
					agent.dispatchMouseClick(((MouseClickTrigger) trigger).getMouseEvent());
				else if (container.getBoolParam(Constants.AP_AGENTS_DRAGGABLE, true))
					agent.pointDrag(trigger.previousRow, trigger.previousColumn, row, column);
				break;
			case 4: // get info
				agent.tool_get_info();
				break;
			case 8: // fill
				agent.fill(null, null, row, column, agent instanceof BackgroundAgent, 0);
				break;
		}
		// Draws whatever the handlers marked.
		redrawInvalidRegion();
	}

	public void mousePressed(MouseEvent evt) {
		Point cell = calculateRowColumn(evt.getX(), evt.getY());
		// x holds the column and y the row.
		if (legalLocation(cell.y, cell.x)) {
			startRow = lastRow = cell.y;
			startColumn = lastColumn = cell.x;
			sendTrigger(new MouseClickTrigger(cell.y, cell.x, false, -1, -1,
					container._getCurrentTrigger(), evt));
		}
	}

	public void mouseDragged(MouseEvent evt) {
		Point cell = calculateRowColumn(evt.getX(), evt.getY());
		// A trigger fires only when the drag enters a new cell, not on each mouse move.
		if (legalLocation(cell.y, cell.x) && (cell.y != lastRow || cell.x != lastColumn)) {
			// The cell left behind is passed as the previous one, so the agent knows where the
			// drag came from.
			sendTrigger(new Trigger(cell.y, cell.x, true, lastRow, lastColumn,
					container._getCurrentTrigger()));
			lastRow = cell.y;
			lastColumn = cell.x;
		}
	}

	public void mouseReleased(MouseEvent evt) {
		lastRow = lastColumn = -1;
	}

	public void mouseClicked(MouseEvent evt) {}
	public void mouseEntered(MouseEvent evt) {}
	public void mouseExited(MouseEvent evt) {}
	public void mouseMoved(MouseEvent evt) {}
}
