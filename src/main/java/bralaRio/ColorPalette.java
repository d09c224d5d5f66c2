package bralaRio;

import java.awt.Color;

	/**
	 * Class Creates a color palette to the side of the
	 * agent screeen. Allows the user to select and create 
	 * agents of the selected color.
	 */
	
final class ColorPalette extends AgentsheetsGallery {

	Color currentColor;	// current color selected by the user
	
	
	public ColorPalette(int numRows,
				int	numColumns,
				int width,
				int height, 
				AgentsheetsSubstrate theContainer, 
				Color [] theList, int numColors) {
			
		super(numRows, numColumns, 
			  width, height, theContainer);
		placeColor(theList, numColors);
	}
	
	/**
	 * Takes as input a list of colors and their number
	 * adds the colors as agents to the gallery
	 * @param theList
	 * @param numColors
	 */
	
	public void placeColor(Color [] theList, int numColors) {
		int rowCount  = 0;
		int colCount  = 0;
		int counter   = 0;
		
		// go through the list of colors
		while(counter < numColors) {
			// Colours are laid out row by row. With 4 columns, the colour at index 5 lands at row
			// 1, column 1. numColors must not exceed theList.length.
			if(colCount == columns) {
				colCount = 0;
				rowCount++;	
			}	
			Agent temp = new Agent(rowCount, colCount, this);
			temp.currentColor = theList[counter];
			
			// add the agent to the palette
			
			addAgent(rowCount, colCount, temp);
			colCount++;
			counter++;
			
			// is this the 1st color, if so then
			// automatically highlight it
			
			if(counter == 1) {
			    temp.highlight = true;
			    currentColor = theList[counter - 1];
				setCurrentAgent(temp);
			}
		}
	}
			
	
	/**
	 * process user selection of a particular color
	 */
	
	void sendTrigger(Trigger theTrigger) {
		int row 			= theTrigger.triggerRow;
		int column 			= theTrigger.triggerColumn;
		Agent theAgent 		= getAgentAt(row, column);		// the selected agent	
		
		// Background cells and drags are ignored. The colour is read from currentAgent after
		// point().
		if(!(theAgent instanceof BackgroundAgent) && !theTrigger.dragEvent) {
			theAgent.point();
			currentColor = currentAgent.getColor();
		}
	}
	
	public Color getCurrentColor() {
		return currentColor;
	}
}
