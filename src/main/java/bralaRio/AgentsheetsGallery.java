package bralaRio;

import java.awt.Dimension;

/** 
 * This class implements a feature 
 * wherein the contents of an Agentsheet can be collected
 * into a set of scrollable, selectable instances.
 */
public class AgentsheetsGallery extends Agentsheet {
	public Dimension getPreferredSize () 
	{
		// One cell per agent across, so 5 agents with gridWidth 32 and gridOffset 4 give a width
		// of 180.
		return new Dimension( agentList.size() * (gridWidth+gridOffset),  rows * (gridHeight+gridOffset) );
	}
	public Dimension getMinimumSize	() 
	{
		// The minimum equals the preferred size so layouts do not squeeze the gallery below one
		// cell per agent.
		return getPreferredSize();
	}
	/** 
	* Creates a gallery using the specified number of rows and columns and the given grid dimensions.
	*/
	public AgentsheetsGallery(int numRows, int numColumns, int theWidth, int theHeight, AgentsheetsSubstrate theContainer)
	{
		super(numRows, numColumns, theWidth, theHeight, 4, theContainer);
	}
	// Only mouse clicks are passed on to the agent; drag triggers are ignored
	void sendTrigger(Trigger theTrigger)
	{
		int     row = theTrigger.triggerRow;
		int    col = theTrigger.triggerColumn;
		Agent theAgent = getAgentAt( row, col);
		if (!theTrigger.dragEvent){
			MouseClickTrigger mouseTrigger ;
			// Every non-drag trigger is assumed to be a MouseClickTrigger.
			mouseTrigger  = (MouseClickTrigger) theTrigger;
			theAgent.dispatchMouseClick(mouseTrigger.getMouseEvent());
			redrawInvalidRegion();
		}
	}
	/** 
	 * Sets the given depiction on the first non background agent whose
	 * current depiction belongs to the same family, and makes that agent current.
	 * Used for the class panels to simulate selection.
	 */
	public void setSelectedDepiction(String depictionName) 
	{
		Agent agent;
		for (int row=0; row<rows; ++row)
			for (int col=0; col<columns; ++col) 
				if (!((agent = agents[row][col].peek()) instanceof BackgroundAgent)) {
					int selectionIndex = Agent.getDepictionIndex(NameUtils.encode(depictionName));
					int selectionParent = Agent.getFamilyStartIndex(selectionIndex);
					int currentIndex = agent.getCurrentDepiction();
					int currentParent = Agent.getFamilyStartIndex(currentIndex);
					// Cells are scanned row by row, and only the first agent in the same family is
					// changed. If none matches, nothing happens.
					if (selectionParent == currentParent) {
						agent.changeCurrentDepiction(selectionIndex);
						agent.point();
						setCurrentAgent(agent);
						redrawInvalidRegion();
						return;
					}
				}
	}
	
}
