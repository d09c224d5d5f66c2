package bralaRio;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

/**
 * The tools, one under the other. A click selects one; the worksheet asks the substrate for the
 * selected tool's value and trigger value when the mouse acts on it.
 */
final class ToolPalette extends Agentsheet {

	private static final String[] NAMES = { "point", "draw", "erase", "get_info", "operate_on",
			"fill_range", "erase_range", "fill", "whack" };
	private static final byte[] TOOL_VALUES = { 1, 2, 3, 4, 5, 6, 7, 8, 10 };
	private static final byte[] TRIGGER_VALUES = { 1, 2, 3, 4, 5, 9, 9, 8, 10 };

	/** A tool: draws its image and carries its values. */
	private static final class Tool extends Agent {
		final byte toolValue;
		final byte triggerValue;
		private final Image image;

		Tool(int row, ToolPalette palette, byte toolValue, byte triggerValue, Image image) {
			super(row, 0, palette);
			this.toolValue = toolValue;
			this.triggerValue = triggerValue;
			this.image = image;
		}

		public void drawDepiction(Graphics g, Point topLeft) {
			int offset = theSheet.gridOffset;
			drawHighlight(g, theSheet.gridWidth + offset, theSheet.gridHeight + offset, topLeft);
			g.drawImage(image, topLeft.x + offset / 2, topLeft.y + offset / 2, theSheet);
		}
	}

	private Tool currentTool;

	ToolPalette(int cellWidth, int cellHeight, AgentsheetsSubstrate container, String defaultTool) {
		super(NAMES.length, 1, cellWidth, cellHeight, 4, container);
		for (int i = 0; i < NAMES.length; i++) {
			Image image = ResLoader.loadImageFully("bralaRio/tool-" + NAMES[i] + ".gif", container);
			Tool tool = new Tool(i, this, TOOL_VALUES[i], TRIGGER_VALUES[i], image);
			addAgent(i, 0, tool);
			if (i == 0 || NAMES[i].equals(defaultTool)) {
				tool.point();
				currentTool = tool;
			}
		}
	}

	byte getToolValue() {
		return currentTool.toolValue;
	}

	byte getTriggerValue() {
		return currentTool.triggerValue;
	}

	/** A click on a tool selects it. */
	void sendTrigger(Trigger trigger) {
		Agent agent = getAgentAt(trigger.triggerRow, trigger.triggerColumn);
		if (agent instanceof Tool && !trigger.dragEvent) {
			agent.point();
			currentTool = (Tool) agent;
		}
	}
}
