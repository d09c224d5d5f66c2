package bralaRio;

import java.awt.Point;

/** Words an agent said, and in which simulation cycle it said them. */
class AgentsWords {
	final String words;
	final Agent agent;
	private long timeStamp;

	AgentsWords(String words, Point location, long timeStamp, Agent agent) {
		this.words = words;
		this.timeStamp = timeStamp;
		this.agent = agent;
	}

	long getTimeStamp() {
		return timeStamp;
	}

	void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
}
