package bralaRio;

/** An agent class of the tests' own, which counts the calls the worksheet makes on it. */
public class CountingAgent extends ActiveAgent {
	volatile int initialized, tasks, cleanedUp;

	public void initialize() {
		initialized++;
	}

	public void whileRunning() {
		tasks++;
	}

	public void cleanUp() {
		cleanedUp++;
	}
}
