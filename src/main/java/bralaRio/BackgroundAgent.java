package bralaRio;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.io.Writer;

 /**
	The BackgroundAgent Class is the agent which represents the Agentsheet background.
	<h3>GUI Structure of a BackgroundAgent</h3>
	<p>
        <img src="doc-files/agentGUIStructure.JPG">
	<h3>State Transition Diagram</h3>
        <img src="doc-files/backgroundagent.jpg">
*/

public class BackgroundAgent extends Agent {

    /**
       Initializes a new BackgroundAgent instance at the position given
       by <code>initRow</code> and <code>initColumn</code>.

       @param initRow The row of this agent.
       @param initColumn The column of this agent.
       @param theSheet The agentsheet to which this agent belongs.
    */

    public BackgroundAgent(int initRow, int initColumn, Agentsheet theSheet) {			  
	super(initRow, initColumn, theSheet);
        // The background agent takes the sheet's background colour as its own.
        currentColor = theSheet.getBackground();
    }

    /**
	Draws nothing; the background agent has no depiction.
	@param theSpace the graphics context into which this agent is drawn.
    	@param theOrigin the location which is to be used as the origin (top-left, anchor-point) of this agent.
    */

    public void drawDepiction(Graphics theSpace, java.awt.Point theOrigin) {}

    /**
	Limited fill command for a Background Agent.

        @param oldColor A color with the same function as <code>oldMaterial</code>.
        @param newColor A color with the same function as <code>newMaterial</code>.
        @param theRow The row in which this command originated.
        @param theColumn The column in which this command originated.
	@param fromBackgroundAgent A boolean which indicates if this agent issued the current fill.
        @param numCalled An int indicating the number of times this agent has been called in a fill.
     */
    
    public void fill(Color oldColor, Color newColor, int theRow, int theColumn, boolean fromBackgroundAgent, int numCalled) {
	boolean doit = false;		// indicates when the agent should do something

	// First we need to test for the Agent that initialized the fill command

	if(fromBackgroundAgent) {
	    doit = true;
	}
        else {
	    // Now we test to see if we are the Agent that calls fill

	    if (oldColor == null) {
	        doit = true;
            }
        }

	if(doit == true) {	// in the case we are the agent who called fill again

	    // Drop the colors, a Background Agent provides no materials
	    oldColor = null;
            newColor = null;

	    // Create an agent at the location and continue the fill on it
	    numCalled++;
            // numCalled is counted up once per hop. An agent is created at the cell, then fetched
            // from the sheet and told to continue with fromBackgroundAgent true and both colours
            // null.
            create(theRow, theColumn);
	    Agent theAgent = theSheet.getAgentAt(theRow, theColumn);
	    theAgent.fill(oldColor, newColor, theRow, theColumn, true, numCalled);
	}
    }

    /**
	The specified Agent should not move off of the board.
	*/

    public void moveTo(boolean absolute, int row, int column){}

    /**
	The background agents can be whacked but nothing happens.
	*/

    public void whack(){}

    /**
        No default behavior.
    */

    public void operate_on(){}

    /**
	The specified Agent can not be erased.
	*/

    public void erase(){}

    
    /**
     * The background highlights itself but leaves the sheet with no current agent.
     */
    public void point() {
	highlightAgent();
	theSheet.setCurrentAgent(null);
    }
    
    /**
	More information can not be obtained about the Background Agent.
	*/

    public void get_info(){}

    protected void onMouseClick(int modifier_key) {
	super.onMouseClick(0); // the modifier is always ignored
    }

    public void saveAsXML(java.io.Writer w) {
        // Nothing is saved for the background agent.
    }

}
