package bralaRio;

import java.awt.event.MouseEvent;

/** A Trigger from a mouse press, which keeps the event for its modifiers and click count. */
class MouseClickTrigger extends Trigger {
	private final MouseEvent mouseEvent;

	MouseClickTrigger(int row, int column, boolean dragEvent, int previousRow,
			int previousColumn, byte triggerValue, MouseEvent evt) {
		super(row, column, dragEvent, previousRow, previousColumn, triggerValue);
		mouseEvent = evt;
	}

	MouseEvent getMouseEvent() {
		return mouseEvent;
	}
}
