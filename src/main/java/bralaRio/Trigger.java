package bralaRio;

/**
 * A mouse action on one cell of an Agentsheet: the cell, the cell a drag came from, and the
 * trigger value of the selected tool.
 */
class Trigger {
	final int triggerRow;
	final int triggerColumn;
	final boolean dragEvent;
	final int previousRow;
	final int previousColumn;
	final byte triggerValue;

	Trigger(int row, int column, boolean dragEvent, int previousRow, int previousColumn,
			byte triggerValue) {
		triggerRow = row;
		triggerColumn = column;
		this.dragEvent = dragEvent;
		this.previousRow = previousRow;
		this.previousColumn = previousColumn;
		this.triggerValue = triggerValue;
	}
}
