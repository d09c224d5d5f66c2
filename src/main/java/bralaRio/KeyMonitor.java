package bralaRio;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 * Records the keys pressed on the worksheet, as Mac key codes, for the agents to ask about. At the
 * end of each cycle the presses that were pending when the cycle began are dropped, so every agent
 * sees a press during one whole cycle. A cycle has begun for the monitor when the first agent asks.
 */
class KeyMonitor extends KeyAdapter {
	private final Vector pending = new Vector();	// pressed since the current cycle began
	private final Vector begun = new Vector();	// pending when the current cycle began
	private boolean cycleBegun;

	public synchronized void keyPressed(KeyEvent evt) {
		pending.addElement(new Integer(KeyCodes.javaToMacKeyCode(evt.getKeyCode())));
	}

	synchronized boolean checkKey(int macCode, ActiveAgent agent) {
		if (!cycleBegun) {
			cycleBegun = true;
			begun.addAll(pending);
			pending.removeAllElements();
		}
		Integer code = new Integer(macCode);
		return pending.contains(code) || begun.contains(code);
	}

	/** Called at the end of each cycle. */
	synchronized void cleanupIfOverdue() {
		begun.removeAllElements();
		cycleBegun = false;
	}
}
