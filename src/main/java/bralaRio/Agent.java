/*
 * Keeps one occupant of an Agentsheet grid cell: its row and column, an index into image tables
 * shared by every agent, an optional tint color, and a highlight flag, and draws it into its cell.
 * Worksheet tools act through it: create clones the gallery's current agent into a cell, and
 * erase, moveTo and fill change cells. For depictions that have connectivity, each placed or
 * removed agent picks the family member whose ports best match its like neighbors. Tinted images
 * come from a color filter, either loaded at once or queued in one shared MediaTracker that
 * fillRange opens and makeColorizedImages waits on. A static list of timestamped words spoken by
 * agents is trimmed over time.
 */
package bralaRio;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.FilteredImageSource;
import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Agent implements Cloneable, ActionListener {

    /**
     * Static depiction tables shared by all agents, indexed by depiction number: the images, their
     * names, and for each depiction the first and last index of its family.
     */
    static Image allDepictions[];
    static int numberDepictions;
    static int familyStart[];
    static int familyEnd[];
    /**
     * One connectivity byte per depiction, read as four pairs of input/output bits; zero means the
     * depiction takes no part in neighbor rewiring.
     */
    static byte Connectivity[];
    static String depictionNames[];
    /**
     * Cache from depiction name to index, filled lazily by getDepictionIndex.
     */
    static Hashtable depictions = new Hashtable_IgnoreCase();
    /**
     * AgentsWords entries added by addHearSay and removed by trimHearSay or flushHearSay.
     */
    static Vector hearSay = new Vector();
    static int galleryDepiction;
    /**
     * While true, tinted agents are drawn as solid color rectangles and no colorized images are
     * built.
     */
    static boolean smallSize = true;

    AttributeSet _attributes = new AttributeSet();

    Agentsheet theSheet;
    int row = -1;
    int column = -1;
    private int currentDepiction;
    boolean highlight;
    /**
     * Set when depiction or color changes so colorizeImage rebuilds its cached image;
     * drawDepiction clears both after a full draw.
     */
    boolean changedDepiction;
    boolean changedColor;
    boolean topOfStack;
    Color currentColor;
    private Image colorizedImage;
    /**
     * Shared tracker for batched image loading; non-null only between the start of a batch and
     * makeColorizedImages, and batchCurrentId counts the ids handed out in it.
     */
    static MediaTracker batchColorTracker;
    static int batchCurrentId = 0;
    /**
     * While plotting, drawDepiction draws only plotTempImage; moves and depiction changes clear
     * it.
     */
    boolean plotting;
    Image plotTempImage;
    private static PopupMenu depictionPopup;	// the last depiction list, taken off its sheet by the next

    /**
     * Looks in the cache first, then scans depictionNames with exact equals and stores a hit; an
     * unknown name returns -1 and is not cached, so it is scanned again on every call.
     */
    public static int getDepictionIndex(String depiction) {
        Integer index = (Integer)depictions.get(depiction);
        if (index == null) {
            for (int i = 0; i < numberDepictions; i++)
                if (depictionNames[i].equals(depiction)) {
                    depictions.put(depiction, new Integer(i));
                    return i;
                }
            return -1;
        }
        else
            return index.intValue();
    }

    /**
     * Returns -1 for an index outside the table, so callers such as popupDepictionList get an
     * empty range from an unknown depiction.
     */
    public static final int getFamilyStartIndex(int depictionIndex) {
        if (depictionIndex < 0 || depictionIndex >= familyStart.length)
            return -1;
        else
            return familyStart[depictionIndex];
    }

    public static final int getFamilyEndIndex(int depictionIndex) {
        if (depictionIndex < 0 || depictionIndex >= familyEnd.length)
            return -1;
        else
            return familyEnd[depictionIndex];
    }

    /**
     * Each entry keeps the speaker, its cell as a Point with x as column and y as row, and the
     * caller's time stamp.
     */
    protected static void addHearSay(Agent agent, String words, long timeStamp) {
        AgentsWords whatWhere = new AgentsWords(words, agent.getLocation(), timeStamp, agent);
        hearSay.addElement( whatWhere );
    }

    /**
     * Clears the status line only when there were words, so an empty list leaves the status
     * untouched.
     */
    public static void flushHearSay( AgentsheetsSubstrate theContainer ) {
        if (hearSay.size() != 0) 
            theContainer.printStatus("");
        hearSay.removeAllElements();
    }

    /**
     * Setting every stamp to 0 makes the next trimHearSay with a current time above 4 drop them
     * all: at time 5 the cutoff is 1 and 0 < 1.
     */
    public static void zeroOutHearSay() {
        Enumeration theWords = hearSay.elements();
        AgentsWords temp;
        while (theWords.hasMoreElements()) {
            temp = (AgentsWords) theWords.nextElement();
            temp.setTimeStamp( 0 );
        }
    }

    /**
     * Removes entries older than four time units: at currentTime 10 the cutoff is 6, so stamps 5
     * and below go and 6 stays. The index only advances when nothing was removed, because removal
     * shifts the next entry into the same slot. The status line is cleared once the last entry is
     * gone; an already empty list never enters the loop.
     */
    public static void trimHearSay( long currentTime, AgentsheetsSubstrate theContainer ) {
        int counter = 0;
        AgentsWords temp;
        long earliestTime = currentTime - 4;
        while (counter < hearSay.size()) {
            temp = (AgentsWords) hearSay.elementAt( counter );
            if (temp.getTimeStamp() < earliestTime)
                hearSay.removeElementAt( counter );
            else
                counter++;
            if (hearSay.size() == 0)
                theContainer.printStatus("");
        }
    }

    public static boolean isHearSayEmpty() {
        boolean returnValue = false;
        if (hearSay.isEmpty())
            returnValue = true;
        return returnValue;
    }

    public Agent() {
        initializeAgent( 0, 0, null );
    }

    /**
     * Replaces the static Connectivity table for all agents with a zeroed one of the given size;
     * row, column and sheet keep their field defaults.
     */
    public Agent( int numDepictions ) {
        Connectivity = new byte[ numDepictions ];
        highlight = false;
        changedDepiction = false;
        changedColor = false;
        currentColor = null;
        plotting = false;
    }

    public Agent( int initRow, int initColumn, Agentsheet sheet ) {
        initializeAgent( initRow, initColumn, sheet );
    }

    /**
     * Resets position, sheet and the per-draw flags but keeps depiction and color, so create can
     * call it on a freshly cloned agent.
     */
    public void initializeAgent( int initRow, int initColumn, Agentsheet sheet ) {
        row = initRow;
        column = initColumn;
        theSheet = sheet;
        highlight = false;
        changedDepiction = false;
        changedColor = false;
        plotting = false;
    }

    protected Point getLocation() {
        return new Point( column, row );
    }

    public void whack() {
        theSheet.container.printStatus( rsc.str("5") );
    }

	public void operate_on() {
		theSheet.container.printStatus( rsc.str("6") );
	}

    /**
     * Reports a message the agent has no method for: stops the simulation, prints an error quoting
     * the decoded agent and method names, then selects the agent so the user can see which one
     * failed.
     */
    public void on( String method ) {
        Object[] msgArgs = { "'" + displayName( getName() ) + "'", "'" + displayName( method ) + "'" };
        String msg = rsc.str("7", msgArgs );
        theSheet.container.stopSimulation();
        theSheet.container.printError(msg );
        point();
    }

    public void on( int methodId ) {
        on( String.valueOf( methodId ) );
    }

    /**
     * Arguments go to resource message "2" in this order: row, column, decoded class name, decoded
     * depiction name.
     */
    public void print() {
        Object[] args = { new Integer( row ), 
                          new Integer( column ),
                          displayName( getName() ),
                          displayName( getCurrentDepictionName() ) };

        theSheet.getContainer().printStatus( rsc.str("2", args ) );
    }

    public void get_info() {
        print();
    }

    public void paintAppearance( boolean drawWholeStack, int theRow, int theColumn ) {
        // This Point carries the row in x and the column in y, the reverse of getLocation;
        // updateCell receives it in that order.
        Point thePoint = new Point( theRow, theColumn );
        theSheet.updateCell( thePoint, drawWholeStack );
    }

    public void drawHighlight( Graphics theSpace, int theWidth, int theHeight, Point theOrigin ) {
        // Ordinary sheets get a filled block, drawn before the depiction so it shows around it;
        // worksheets get an outline shrunk by one pixel so it fits inside width by height, drawn
        // after the image.
        if (highlight) {
            theSpace.setColor( theSheet.highlightColor );
            if (!(theSheet instanceof AgentsheetsWorksheet))
                theSpace.fillRect( theOrigin.x, theOrigin.y, theWidth, theHeight );
            else
                theSpace.drawRect( theOrigin.x, theOrigin.y, theWidth-1, theHeight-1 );
        }
    }

    /**
     * Ends a batch begun by fillRange or requestColorizedImage: waits up to six seconds for every
     * queued image. It returns false without waiting when no batch is open or the sheet is not a
     * worksheet, and returns false keeping the tracker if nothing was queued; otherwise it drops
     * the tracker and returns true.
     */
    public final static boolean makeColorizedImages( Agentsheet targetSheet ) {
        if (batchColorTracker == null)
            return false;
        if (!(targetSheet instanceof AgentsheetsWorksheet))
            return false;
        try {
            batchColorTracker.waitForAll(6000);
        }
        catch( InterruptedException e ) {
            System.err.println( "Interrupted while loading colorized images" );
        }
        if (batchCurrentId == 0)
            return false;
        else {
            batchColorTracker = null;
            return true;
        }
    }

    /**
     * Skipped in small size because tints are then plain fills. The first request opens the shared
     * tracker at id 0, and each non-null image gets the next id.
     */
    public void requestColorizedImage() {
        if (smallSize)
            return;
        Image theImage = colorizeImage( allDepictions[ currentDepiction ] );
        if (theImage != null) {
            if (batchColorTracker == null) {
                batchColorTracker = new MediaTracker( theSheet );
                batchCurrentId = 0;
            }
            batchColorTracker.addImage( theImage, batchCurrentId );
            batchCurrentId++;
        }
    }

    /**
     * The cached image is reused only while neither flag is set; recordColor nulls it to force a
     * rebuild. Without a color the source is returned untinted.
     */
    public Image colorizeImage( Image sourceImage ) {

        if (sourceImage == null || sourceImage.getSource() == null) {
            System.out.println("ERROR: sourceImage is null!");
            return null;
        }

        if (currentColor == null) {
            System.out.println( "ERROR: no color for agent!" );
            return sourceImage;
        }
        else if (!changedDepiction && !changedColor && colorizedImage != null)
            return colorizedImage;
        else {

			AdditiveColorFilter theFilter = new AdditiveColorFilter(currentColor);
	
			FilteredImageSource theFilteredImage = new FilteredImageSource(sourceImage.getSource(), theFilter);
	
			colorizedImage = Toolkit.getDefaultToolkit().createImage(theFilteredImage);
	
			// In a batch the tinted image is only queued, and the caller draws the plain source
			// until the batch finishes.
			if (batchColorTracker != null) {
				batchColorTracker.addImage( colorizedImage, batchCurrentId );
				batchCurrentId++;
				return sourceImage;
			}
			else {
				// Outside a batch a private tracker waits for this one image under id 12; if
				// interrupted, the untinted source is cached and returned.
				MediaTracker myTracker = new MediaTracker( theSheet );
				myTracker.addImage( colorizedImage, 12 );
	
				try {
					myTracker.waitForID( 12 );
				}
				catch( InterruptedException e ) {
					colorizedImage = sourceImage;
				}
				
				return colorizedImage;
			}
        }
    }

    /**
     * Draws inside the cell inset by half the grid offset: with gridOffset 4 the image starts 2
     * pixels right and down of topLeft.
     */
    public void drawDepiction( Graphics theSpace, Point topLeft ) {
        int offset = theSheet.gridOffset;
        int theWidth = theSheet.gridWidth;
        int theHeight = theSheet.gridHeight;
        int theOriginOffset = (offset >> 1);
	
        // Plotting returns before the change flags are cleared.
        if (plotting) {
            if (plotTempImage != null) 
                theSpace.drawImage( plotTempImage, topLeft.x + theOriginOffset, topLeft.y + theOriginOffset, theSheet.container );
            return;
        }
        if (!(theSheet instanceof AgentsheetsWorksheet))
            drawHighlight( theSpace, theWidth + offset, theHeight + offset, topLeft );
        // Depiction -1 means no image, so the cell is just filled with the current color.
        if (currentDepiction != -1) {
            Image tempImage = allDepictions[ currentDepiction ];
            if (currentColor != null) {
                if (smallSize) {
                    theSpace.setColor( currentColor );
                    theSpace.fillRect( topLeft.x + theOriginOffset, topLeft.y + theOriginOffset, theWidth, theHeight );
                }
                else {
                    tempImage = colorizeImage( allDepictions[ currentDepiction ] );
                    // A failed colorize returns early and leaves the change flags set, so the next
                    // draw tries again.
                    if (tempImage == null)
                        return;
                    theSpace.drawImage( tempImage, topLeft.x + theOriginOffset, topLeft.y + theOriginOffset, theSheet.container );
                }
            }
            else 
                theSpace.drawImage( tempImage, topLeft.x + theOriginOffset, topLeft.y + theOriginOffset, theSheet.container );
        }
        else {
            theSpace.setColor( currentColor );
            theSpace.fillRect( topLeft.x + theOriginOffset, topLeft.y + theOriginOffset, theWidth, theHeight );
        }
        if (theSheet instanceof AgentsheetsWorksheet)
            drawHighlight( theSpace, theWidth + offset, theHeight + offset, topLeft );
        changedDepiction = false;
        changedColor = false;
    }

    /**
     * Recursive flood fill across the four edge neighbors. Each call recolors its own agent, then
     * visits east, north, west and south, recursing into legal cells whose agent matches the color
     * being replaced. Recolored cells no longer match that color, which ends the recursion.
     * numTimes rises by one per level and is handed down only.
     */
    public void fill( Color oldColor, Color newColor, int theRow, int theColumn, boolean fromBackgroundAgent, int numTimes ) {
        int rowOffset = 0;
        int columnOffset = 0;
        boolean doit = false;
        numTimes++;

        // Unless the fill started from a background agent, a missing old color means this agent's
        // own color.
        if (!fromBackgroundAgent && oldColor == null) {
            oldColor = currentColor;
        }

        // Example: filling red with red stops here; with a null old color equals is false and the
        // fill goes on.
        if (newColor == null)
            newColor = theSheet.getContainer()._getColor();
        if (newColor.equals( oldColor ))
            return;

        recordColor( newColor );

        paintAppearance( false, theRow, theColumn );
        int checkRow = 0;
        int checkColumn = 0;

        for (int counter = 0; counter < 4; counter++) {
            doit = false;
            switch (counter) {
                case 0:
                    rowOffset = 0;
                    columnOffset = 1;
                    break;
                case 1:
                    rowOffset = -1;
                    columnOffset = 0;
                    break;
                case 2:
                    rowOffset = 0;
                    columnOffset = -1;
                    break;
                case 3:
                    rowOffset = 1;
                    columnOffset = 0;
                    break;
            }
            checkRow = theRow+rowOffset;
            checkColumn = theColumn+columnOffset;
            if (theSheet.legalLocation( checkRow, checkColumn)) {
                Agent nextAgent = theSheet.getAgentAt( checkRow, checkColumn );
                Color nextColor = nextAgent.currentColor;
                // With no old color, background agents and agents without a color both match;
                // otherwise colors must be equal and non-null.
                if (nextAgent instanceof BackgroundAgent && oldColor == null) {
                    doit = true;
                }
                else if (nextColor == null && oldColor == null)
                    doit = true;
                else if (oldColor != null && 
                         nextColor != null && 
                         oldColor.equals( nextColor )) {
                    doit = true;
                }
                if (doit)
                    nextAgent.fill( oldColor, newColor, checkRow, checkColumn, fromBackgroundAgent, numTimes );
            }
        }
    }

    /**
     * Clears the highlight on every agent of the sheet and repaints those cells, so at most the
     * agent that calls point afterwards stays highlighted.
     */
    void highlightAgent() {
          Agent tempAgent;
          int numAgents = theSheet.agentList.size();
          for (int counter = 0; counter < numAgents; counter++) {
              tempAgent = (Agent) theSheet.agentList.elementAt( counter );
              if (tempAgent.highlight) {
                  tempAgent.highlight = false;
                  paintAppearance( true, tempAgent.row, tempAgent.column );
              }
          }
    }

    /**
     * Collapses four input/output bit pairs into a four-bit port mask, setting bit n when either
     * bit of pair n is set. Each shift is by theMask, which is 1. Example: 0b0110 gives pair 0 as
     * (0,1) and pair 1 as (1,0), so the result is 3.
     */
    private byte getConnectivityPorts( byte connectivityValue ) {
        byte workingValue = connectivityValue;
        byte inputBit;
        byte outputBit;
        byte theMask = 1;
        byte returnValue = 0;
        for (int counter = 0; counter < 4; counter++) {
            inputBit = (byte) (workingValue & theMask);
            workingValue >>= theMask;
            outputBit = (byte) (workingValue & theMask);
            workingValue >>= theMask;
            if ((inputBit | outputBit) == 1)
                returnValue += (byte) (int) Math.pow(2.0, counter);
        }
        return returnValue;
    }

    /**
     * A neighbor belongs when its depiction lies within this agent's family range, inclusive;
     * null, as getAgent returns for an edge or a background agent, never belongs.
     */
    private boolean inFamily( Agent theAgent ) {
        if (theAgent != null) {
            int myFamilyStart = familyStart[ currentDepiction ];
            int myFamilyEnd = familyEnd [ currentDepiction ];
            int theDepiction = theAgent.currentDepiction;
            return((myFamilyStart <= theDepiction) && (myFamilyEnd >= theDepiction));
        }
        else
            return false;
    }

    /**
     * Scans this agent's family for an exact port match and stops at the first. Failing that, it
     * keeps the depiction with the largest numeric AND against the wanted mask, earlier ones
     * winning ties. Example: wanted 5 (west and north) against masks 1 and 4 picks the 4. If
     * nothing overlaps, the family's first depiction is used.
     */
    private int getBestConnectivityDepiction( byte portMask ) {
        int myFamilyStart = familyStart[ currentDepiction ];
        int myFamilyEnd = familyEnd[ currentDepiction ];
        byte comparisonMask;
        int comparisonResult = 0;
        int newComparisonResult = 0;
        boolean found = false;
        int bestDepictionIndex = myFamilyStart;

        for (int i = myFamilyStart; !found && i <= myFamilyEnd; i++) {
            comparisonMask = getConnectivityPorts( Connectivity[ i ] );
            if (comparisonMask == portMask) {
                bestDepictionIndex = i;
                found = true;
            }
            else {
                newComparisonResult = comparisonMask & portMask;
                if (newComparisonResult > comparisonResult) {
                    bestDepictionIndex = i;
                    comparisonResult = newComparisonResult;
                }
            }
        }
        return bestDepictionIndex;
    }

    /**
     * Builds a port mask from same-family neighbors, west 1, east 2, north 4, south 8, and
     * switches to the best matching depiction. With sendFurther those neighbors re-adjust too, but
     * with false, so the change spreads only one cell out.
     */
    private void adjustConnectivity( boolean sendFurther ) {
        Agent north = getAgent( false, -1, 0 );
        Agent south = getAgent( false, 1, 0 );
        Agent west = getAgent( false, 0, -1 );
        Agent east = getAgent( false, 0, 1 );
        byte portMask = 0;
        Vector connectedNeighbors = new Vector();

        if (inFamily( west )) {
            portMask++;
            if (sendFurther)
                connectedNeighbors.addElement( west );
        }

        if (inFamily( east )) {
            portMask += 2;
            if (sendFurther)
                connectedNeighbors.addElement( east );
        }

        if (inFamily( north )) {
            portMask += 4;
            if (sendFurther)
                connectedNeighbors.addElement( north );
        }

        if (inFamily( south )) {
            portMask += 8;
            if (sendFurther)
                connectedNeighbors.addElement( south );
        }

        int newDepiction = getBestConnectivityDepiction( portMask );

        changeCurrentDepiction( newDepiction );
        paintAppearance( true, row, column );

        if (sendFurther) {
            Agent temp;
            Enumeration allElements = connectedNeighbors.elements();
            while (allElements.hasMoreElements()) {
                temp = (Agent) allElements.nextElement();
                temp.adjustConnectivity( false );
                paintAppearance( true, temp.row, temp.column );
            }
        }
    }

    /**
     * Clones this agent as a prototype for another cell. Object.clone copies fields shallowly, so
     * the clone gets its own AttributeSet rather than sharing the prototype's. Its color is the
     * container's current color. Agent implements Cloneable, so the catch only satisfies the
     * checked exception.
     */
    public void newAgent( int theRow, int theColumn, Agentsheet newSheet ) {

        Agent temp;
        try {
            temp = (Agent) this.clone();
        }
        catch (CloneNotSupportedException ignored) {
            return;
        }
        temp.row = theRow;
        temp.column = theColumn;
        temp.theSheet = newSheet;
        temp.highlight = false;
        temp.changedDepiction = false;
        temp._attributes = new AttributeSet();
        temp.changedColor = false;
        temp.plotting = false;

        temp.recordColor( newSheet.getContainer()._getColor() );

        newSheet.addAgent( theRow, theColumn, temp );
    }

    /**
     * Works only on worksheets: clones the gallery's current agent into the cell. The new agent is
     * read back as the top non-background agent there, reset, and given the creation hook.
     * Connected depictions rewire their neighbors; others just repaint the cell.
     */
    public void create( int theRow, int theColumn ) {

        if (theSheet instanceof AgentsheetsWorksheet) {
            AgentsheetsGallery gallery = theSheet.getContainer()._getGallery();
            Agent temp = gallery.getCurrentAgent();
            if (temp != null) {
                temp.newAgent( theRow, theColumn, theSheet );

                Agent theNewAgent = getAgent( true, theRow, theColumn );
                theNewAgent.initializeAgent( theRow, theColumn, theSheet );
                theNewAgent.whenCreatingNewAgent();

                if (Connectivity[temp.getCurrentDepiction()] != 0)
                    theNewAgent.adjustConnectivity( true );
                else
                    paintAppearance( false, theRow, theColumn );
            }
        }
    }

    /**
     * Empty hook run once on each agent placed by create.
     */
    public void whenCreatingNewAgent() {
    }

    public void fillRow( int theRow, int theStart, int theEnd ) {
        for (int counter = theStart; counter <= theEnd; counter++)
            create( theRow, counter );
    }

    /**
     * Opening the shared tracker first makes every colorized image in the inclusive rectangle
     * queue into one batch instead of loading one by one; makeColorizedImages later waits on it.
     */
    public void fillRange( int topRow, int topCol, int bottomRow, int bottomCol ) {

        if (batchColorTracker == null) {
            batchColorTracker = new MediaTracker( theSheet );
            batchCurrentId = 0;
        }

        for (int counter = topRow; counter <= bottomRow; counter++)
            fillRow( counter, topCol, bottomCol );
    }

    public void broadcast( int theRow, int theColumn ) {
        if (theSheet instanceof AgentsheetsWorksheet) {
            AgentsheetsWorksheet mySheet = (AgentsheetsWorksheet) theSheet;
            mySheet.enterRubberBandMode();
            mySheet.establishRubberBandData( theRow, theColumn );
        }
    }

    /**
     * Folds modifiers into one code: control 2, alt 4, plus 1 for shift, popup trigger 16 (2 on
     * macOS), double click 8, else 0. Control and alt are checked first, so control-shift yields
     * 3.
     */
    void dispatchMouseClick( MouseEvent evt ) {
        // dispatch the mouse click request to appropriate methods

        final int CONTROL_CLICK = 2;
        final int ALT_CLICK = 4;
        final int SHIFT_BIT = 1;
        final int DOUBLE_CLICK = 8;
        final int POPUP_CLICK = 16;
        int modifier = 0;
        
        if (evt.isControlDown()) {
            modifier = CONTROL_CLICK;
            if (evt.isShiftDown())
                modifier |= SHIFT_BIT;
        }
        else if (evt.isAltDown()) {
            modifier = ALT_CLICK;
            if (evt.isShiftDown())
                modifier |= SHIFT_BIT;
        }
        else if (Utils.isPopupTrigger( evt )) {
            if (Constants.IS_MAC_OS) {
                modifier = CONTROL_CLICK;
            }
            else {
                modifier = POPUP_CLICK;
            }
        }
        else if (evt.getClickCount() == 2)
            modifier = DOUBLE_CLICK;

        onMouseClick( modifier );
    }

    protected void showDepictionListIfAgentChangeable() {
        boolean showDepictionList = theSheet.container.getBoolParam( Constants.AP_AGENTS_CHANGEABLE, true );
        if (showDepictionList) {
            popupDepictionList();
        }
    }

    /**
     * Codes other than 2, 16 and 8, such as 0, 3, 4 and 5, fall through to selection. Code 2 off
     * macOS does nothing.
     */
    protected void onMouseClick( int modifier ) {
        if (modifier == 2) {
            if (Constants.IS_MAC_OS) {
                showDepictionListIfAgentChangeable();
            }
        }
        else if (modifier == 16) {
            showDepictionListIfAgentChangeable();
        }
        else if (modifier == 8) {
            SimContext context = theSheet.container.getSimContext();
            if (context != null)
                context.openBehaviorEditor( displayName( getName() ) );
        }
        else {
            boolean selectionEnabled = theSheet.container.getBoolParam( Constants.AP_AGENTS_SELECTABLE, true );
            if (selectionEnabled)
                tool_point();
        }
    }

    /**
     * Order matters: other highlights are cleared before this one is set, so highlightAgent does
     * not clear it again.
     */
    public void point() {
        highlightAgent();
        highlight = true;
        theSheet.setCurrentAgent( this );
        paintAppearance( true, row, column );
        theSheet.repaint();
    }

    /**
     * Moves whatever agent sits at the source cell, not necessarily this one; an illegal source is
     * ignored.
     */
    public void pointDrag( int fromRow, int fromColumn, int theRow, int theColumn ) {
        if (!theSheet.legalLocation( fromRow, fromColumn ))
            return;
        Agent draggedAgent = theSheet.getAgentAt( fromRow, fromColumn );
        draggedAgent.moveTo( true, theRow, theColumn );
    }

    public void draw() {
        create( row, column );
    }

    /**
     * Neighbors are collected before removal, while this agent's position and depiction still
     * define them. After the cell is repainted, same-family neighbors re-adjust without spreading
     * further. getNeighbors returns null when no neighbor exists, hence the null test.
     */
    public void erase() {
        boolean connectivityFlag = false;
        Vector myNeighbors = null;
        Agent aNeighbor = null;
        
        if (Connectivity[ getCurrentDepiction() ] != 0) {
            connectivityFlag = true;
            myNeighbors = getNeighbors( false );
        }

        theSheet.agents[ row ][ column ].delete( this );
        theSheet.agentList.removeElement( this );
        paintAppearance( true, row, column );

        if (connectivityFlag && myNeighbors != null) {
            Enumeration allNeighbors = myNeighbors.elements();
            while (allNeighbors.hasMoreElements()) {
                aNeighbor = (Agent) allNeighbors.nextElement();
                if (inFamily( aNeighbor ))
                    aNeighbor.adjustConnectivity( false );
            }
        }
    }

    /**
     * Bounds are inclusive, and each cell's agent is fetched with getAgentAt and erased.
     */
    public void eraseRow( int theRow, int theStart, int theEnd ) {
        for (int counter = theStart; counter <= theEnd; counter++)
            theSheet.getAgentAt( theRow, counter ).erase();
    }

    public void eraseRange( int topRow, int topCol, int bottomRow, int bottomCol ) {
        for (int counter = topRow; counter <= bottomRow; counter++)
            eraseRow( counter, topCol, bottomCol );
    }

    /**
     * Relative moves add offsets: at row 3, column 4, moveTo(false, -1, 0) goes to row 2, column
     * 4. An illegal target changes nothing except clearing plotting. The old cell is repainted as
     * a whole stack and the new one top only, and row and column change after painting.
     */
    public void moveTo( boolean absolute, int newRow, int newColumn ) {

        int currentRow = row;
        int currentColumn = column;
        Agentsheet sheet = theSheet;

        if (!absolute) {
            newRow += currentRow;
            newColumn += currentColumn;
        }

        plotting = false;

        if (theSheet.legalLocation( newRow, newColumn )) {
            sheet.agents[ currentRow ][ currentColumn ].delete( this );
            sheet.agents[ newRow ][ newColumn ].push( this );
            paintAppearance( true, currentRow, currentColumn );
            paintAppearance( false, newRow, newColumn );
            row = newRow;
            column = newColumn;
        }
    }

    /**
     * Returns the top agent of the cell, treating background agents and cells off the sheet as
     * empty (null).
     */
    Agent getAgent( boolean absolute, int theRow, int theColumn ) {
        Agent returnValue;
        if (!absolute) {
            theRow += row;
            theColumn += column;
        }
        if (theSheet.legalLocation( theRow, theColumn ))
            returnValue = theSheet.agents[ theRow ][ theColumn ].peek();
        else
            returnValue = null;

        if (returnValue instanceof BackgroundAgent)
          returnValue = null;

        return returnValue;
    }

    /**
     * Unlike getAgent this yields every agent in the stack, background agents included, or null
     * off the sheet.
     */
    public Enumeration getAllAgents( boolean absolute, int theRow, int theColumn ) {
        Enumeration returnValue;
        if (!absolute) {
            theRow += row;
            theColumn += column;
        }
        if (theSheet.legalLocation( theRow, theColumn ))
            returnValue = theSheet.agents[ theRow ][ theColumn ].elements();
        else
            returnValue = null;

        return returnValue;
    }

    /**
     * Edge neighbors come first (east, north, west, south), then the diagonals northwest,
     * southeast, southwest and northeast. Empty and background cells are skipped; the result is
     * null rather than an empty Vector when nothing is found.
     */
    Vector getNeighbors( boolean eightNeighbors ) {
        int limit;
        if (eightNeighbors)
            limit = 8;
        else 
            limit = 4;
        Agent tempAgent = null;
        Vector neighbors = new Vector( limit );

        for (int counter = 0; counter < limit; counter++) {
            switch (counter) {
                case 0: tempAgent = getAgent( false, 0, 1 );
                        break;
                case 1: tempAgent = getAgent( false, -1, 0 );
                        break;
                case 2: tempAgent = getAgent( false, 0, -1 );
                        break;
                case 3: tempAgent = getAgent( false, 1, 0 );
                        break;
                case 4: tempAgent = getAgent( false, -1, -1 );
                        break;
                case 5: tempAgent = getAgent( false, 1, 1 );
                        break;
                case 6: tempAgent = getAgent( false, 1, -1 );
                        break;
                case 7: tempAgent = getAgent( false, -1, 1 );
                        break;
            }
            if (tempAgent != null) 
                neighbors.addElement( tempAgent );
        }
        if (neighbors.size() == 0)
            neighbors = null;

        return neighbors;
    }

    /**
     * Marks the depiction changed so a tinted image is rebuilt on the next draw.
     */
    public void changeCurrentDepiction(int newDepiction) {
        setCurrentDepiction(newDepiction);
        changedDepiction = true;
        paintAppearance( true, row, column );
        plotting = false;
    }

    public void setColor( Color newColor ) {        
        currentColor = newColor;
        changedColor = true;
        paintAppearance( true, row, column );
    }

    /**
     * Unlike setColor this neither repaints nor sets changedColor; it drops the cached tint and
     * queues a new one. Passing null when there is no color already does nothing.
     */
    public void recordColor( Color newColor ) {
        if (currentColor == null && newColor == null)
            return;
        currentColor = newColor;
        colorizedImage = null;
        requestColorizedImage();
    }

    public Color getColor() {
        return currentColor;
    }

    /**
     * galleryDepiction is static, so this value is shared by all agents.
     */
    public void setGalleryDepiction(int theDepiction) {
        galleryDepiction = theDepiction;
    }

    public int getGalleryDepiction() {
        return galleryDepiction;
    }

    public void setCurrentDepiction(int theDepiction) {
         currentDepiction = theDepiction;
    }

    public int getCurrentDepiction() {
        return currentDepiction;
    }

    protected String getName() {
        return getClass().getName();
    }

    /**
     * Falls back to the class name for depiction -1 or any index past the table.
     */
    protected String getCurrentDepictionName() {
    	if (depictionIndexOutOfRange(currentDepiction))
    		return getName();
    	else
    		return depictionNames[currentDepiction];
    }
    
    private boolean depictionIndexOutOfRange(int i) {
		return i < 0 || i >= numberDepictions;
    }

    protected
    AgentStack getAgentStack() {
        return theSheet.agents[ row ][ column ];
    }

    protected
    Agent getAgentAbove() {
        return getAgentStack().getAgentAbove( this );
    }

    protected
    Agent[] getAllAgentsAbove() {
        return getAgentStack().getAllAgentsAbove( this );
    }

    /**
     * Returns the first match in the order the stack lists agents above, or null.
     */
    protected
    Agent findAgentAboveOfType( String agentType ) {
        Agent[] agentsAbove = getAllAgentsAbove();

        // traverse list of agents above, checking for match, return match if found

        for (int i = 0; i < agentsAbove.length; i += 1) {
            if (agentsAbove[i].typeMatches( agentType ))
                return agentsAbove[i];
        }
        return null;
    }

    protected
    Agent findAgentAboveWithDepiction( int depiction ) {
        Agent[] agentsAbove = getAllAgentsAbove();

        // traverse list of agents above, checking for match, return match if found

        for (int i = 0; i < agentsAbove.length; i += 1) {
	        if (agentsAbove[i].getCurrentDepiction() == depiction)
	            return agentsAbove[i];
        }
        return null;
    }

    protected
    Agent getAgentBelow() {
    	return getAgentStack().getAgentBelow( this );
    }
    
    protected
    Agent[] getAllAgentsBelow() {
        return getAgentStack().getAllAgentsBelow( this );
    }

    protected
    Agent findAgentBelowOfType( String agentType ) {
        Agent[] agentsBelow = getAllAgentsBelow();

        // traverse list of agents below, checking for match, return match if found

        for (int i = 0; i < agentsBelow.length; i += 1) {
            if (agentsBelow[i].typeMatches( agentType ))
                return agentsBelow[i];
        }
        return null;
    }

    /**
     * Matches on depiction index alone, the first hit in stack order winning.
     */
    protected
    Agent findAgentBelowWithDepiction( int depiction ) {
        Agent[] agentsBelow = getAllAgentsBelow();

        // traverse list of agents below, checking for match, return match if found

        for (int i = 0; i < agentsBelow.length; i += 1) {
	        if (agentsBelow[i].getCurrentDepiction() == depiction)
	            return agentsBelow[i];
        }
        return null;
    }

    public void setConnectivity(int index, 
    							byte connectivity) {
        Connectivity[index] = connectivity;
    }

    public byte getConnectivity( int theDepiction ) {
        return Connectivity[ theDepiction ];
    }

    public void saveAsXML(Writer w) 
		throws IOException {

    	w.write(toString() + "\n");
    }

    /**
     * Replaces the shared image for every agent using it and passes it to ResLoader under the name
     * plus ".gif"; a null image or unknown name is ignored.
     */
    public static
    void updateDepiction(String depictionName, Image newDepiction) {
        int depictionIndex = getDepictionIndex(depictionName);
        if (  newDepiction != null
           && depictionIndex >= 0 
           && depictionIndex < allDepictions.length ) {

            allDepictions[ depictionIndex ] = newDepiction;
            ResLoader.updateImage(depictionName + ".gif", newDepiction);
        }
    }

    /**
     * Keeps one popup at a time by removing the previous one from its parent first. It lists the
     * family of the depiction named after this agent's class. It opens at the cell's center: with
     * gridWidth 32, gridOffset 2 and column 3, x is 3 * 34 + 16 = 118.
     */
    void popupDepictionList() {
        PopupMenu popup = new PopupMenu("Depictions");
        if (depictionPopup != null)
            depictionPopup.getParent().remove(depictionPopup);
        depictionPopup = popup;
        theSheet.add(popup);

        int agentDepictionIndex = Agent.getDepictionIndex(getName());
        int start = Agent.getFamilyStartIndex(agentDepictionIndex);
        int end = Agent.getFamilyEndIndex(agentDepictionIndex);
        int i;
        MenuItem mi;
        // an unknown depiction yields -1 for both bounds: no items then
        for (i = start; i >= 0 && i <= end; i += 1) {
            mi = new MenuItem(displayName(Agent.depictionNames[i]));
            // The raw name is the action command while the decoded name is shown, so
            // actionPerformed can look the index up directly.
            mi.setActionCommand(Agent.depictionNames[i]);
            mi.addActionListener(this);
            popup.add(mi);
        }
        int x, y;
        int gridWidth = theSheet.gridWidth;
        int gridHeight = theSheet.gridHeight;
        int gridOffset = theSheet.gridOffset;
        x = column * (gridWidth + gridOffset) + gridWidth / 2;
        y = row * (gridHeight + gridOffset) + gridHeight / 2;
        popup.show(theSheet, x, y);
    }

    /**
     * An unknown command gives index -1, which draws the cell as a plain color fill.
     */
    public
    void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();
        int index = getDepictionIndex(command);
        changeCurrentDepiction(index);
        theSheet.redrawInvalidRegion();
    }

    // Dynamic type test on agent:
    // "visual_agentalk_agent" matches every agent, otherwise the class name must match

    protected
    boolean typeMatches( String type ) {
        // A null type never matches; the class name comparison is exact and case-sensitive.
        if (type == null)
            return false;
        if (type.equals(Constants.VAT_AGENT_TYPE))
            return true;
        return type.equals( getName() );
    }

    String displayName( String name ) {
    	return NameUtils.decode( name );
    }
  
    // Tool methods: same names with "tool_" prepended

    public void tool_operate_on() {
        operate_on();
    }

    public void tool_draw() {
        draw();
    }

    public void tool_erase() {
        erase();
    }

    public void tool_whack() {
        whack();
    }

    /**
     * Plain clicks reach this through onMouseClick when agents are selectable.
     */
    public void tool_point() {
        point();
    }

    public void tool_get_info() {
        get_info();
    }
}
