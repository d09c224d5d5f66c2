package bralaRio;

/**
 * The authoring environment that may host the runtime. The substrate has none unless the host
 * hands one in with {@link AgentsheetsSubstrate#setSimContext}.
 */
public interface SimContext {

	String getApplicationName();

	void openBehaviorEditor(String agentName);

	void showErrorMessage(String message);

	void stopAllSounds();
}
