package bralaRio;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 * Records the keys pressed on the worksheet, as Mac key codes, for the agents to ask about. A
 * press stays pending through the rest of the cycle it came in and through the whole next one, so
 * every agent sees it during one whole cycle.
 */
class KeyMonitor extends KeyAdapter {
	private final Vector pending = new Vector();	// codes pressed since the current cycle began
	private final Vector overdue = new Vector();	// codes that were pending when it began

	public synchronized void keyPressed(KeyEvent evt) {
		Integer code = new Integer(KeyCodes.javaToMacKeyCode(evt.getKeyCode()));
		if (!pending.contains(code))
			pending.addElement(code);
	}

	synchronized boolean checkKey(int macCode, ActiveAgent agent) {
		Integer code = new Integer(macCode);
		return pending.contains(code) || overdue.contains(code);
	}

	/** Called at the end of each cycle. */
	synchronized void cleanupIfOverdue() {
		overdue.removeAllElements();
		for (int i = 0; i < pending.size(); i++)
			overdue.addElement(pending.elementAt(i));
		pending.removeAllElements();
	}
}
