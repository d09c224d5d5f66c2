package bralaRio;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

/** The agents of one cell, bottom first; the bottom one is the cell's BackgroundAgent. */
public class AgentStack {
	private final Vector agents = new Vector(2, 2);

	void push(Agent agent) {
		agents.addElement(agent);
	}

	void delete(Agent agent) {
		agents.removeElement(agent);
	}

	/** The top agent. */
	Agent peek() {
		return (Agent) agents.lastElement();
	}

	/**
	 * The agents bottom to top. The enumeration walks a copy, so the simulation thread may
	 * change the cell while it is drawn.
	 */
	Enumeration elements() {
		return ((Vector) agents.clone()).elements();
	}

	Agent getAgentAbove(Agent agent) {
		return neighbour(agent, 1);
	}

	Agent getAgentBelow(Agent agent) {
		return neighbour(agent, -1);
	}

	/** The agents above the given one, nearest first. */
	Agent[] getAllAgentsAbove(Agent agent) {
		return walk(agent, 1);
	}

	/** The agents below the given one, nearest first. */
	Agent[] getAllAgentsBelow(Agent agent) {
		return walk(agent, -1);
	}

	void saveAsXML(Writer w) throws IOException {
		for (Enumeration e = elements(); e.hasMoreElements(); )
			((Agent) e.nextElement()).saveAsXML(w);
	}

	private synchronized Agent neighbour(Agent agent, int step) {
		int index = agents.indexOf(agent) + step;
		if (index < 0 || index >= agents.size())
			return null;
		return (Agent) agents.elementAt(index);
	}

	private synchronized Agent[] walk(Agent agent, int step) {
		Vector found = new Vector();
		for (int i = agents.indexOf(agent) + step; i >= 0 && i < agents.size(); i += step)
			found.addElement(agents.elementAt(i));
		Agent[] all = new Agent[found.size()];
		found.copyInto(all);
		return all;
	}
}
