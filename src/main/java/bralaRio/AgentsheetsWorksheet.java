/*
 * Runs a grid simulation of active agents on its own thread and turns mouse gestures into triggers
 * that edit agents. Each pass of run() honours a sleep request, waits while the mouse is down,
 * then under simLock reads simulationFlag, executes each queued agent's tasks from the last slot
 * down, and does end-of-cycle work: time stamp, redraw, plotting and cleanup. Start, step, stop,
 * pause and resume only change simulationFlag and the stopForNow and _threadSleeping flags, which
 * the loop reads on its next pass. Mouse handlers pause the simulation, send triggers under
 * simLock, and restore the earlier flag on release. When the current trigger value is 9, a drag
 * draws an XOR rubber band whose cell range is filled or erased on release.
 */
package bralaRio;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Vector;

import bralaRio.plot.PlotWindow;

public class AgentsheetsWorksheet 
	extends Agentsheet 
	implements Runnable 
{	
	/**
	 * Slots can be null, so every loop here runs from 0 to lastElement() inclusive and skips empty
	 * slots.
	 */
	Queue activeAgentQueue;
	private Thread theThread;
	/**
	 * Values below STOP count as running in stopSimulation, and values above INTERRUPT make run()
	 * clean up agents.
	 */
	private short simulationFlag; //0 Step; 1, Run; 2, Pause; 3, Stop
	/**
	 * Saved by pauseSimulation and stopSimulation, and put back by resumeSimulation.
	 */
	private short previousSimulationFlag;
	private final static short STEP = 0; 
	private final static short RUN = 1; 
	private final static short INTERRUPT = 2;
	
	/** States to be put on the flag. */
	static final short STOP = 3;
	static final short STOPWITHRESET = 4;
	static final short STOPWITHCLEAR = 5;
	
	private Vector triggerQueue;
	/**
	 * Outline last drawn in XOR, in pixels; x == -1 means nothing is on screen.
	 */
	private Rectangle oldRectangle; //Rubberband area...
	/**
	 * Outline to draw next; x == -1 means there is none.
	 */
	private Rectangle newRectangle; //Rubberband area...
	private volatile boolean rubberBandMode;
	/**
	 * Cell bounds of the selected range, or -1 when nothing is selected.
	 */
	private int agentRangeTopRow, agentRangeTopCol;
	private int agentRangeBottomRow, agentRangeBottomCol;
	/**
	 * Cell where the drag began; it stays -1 until the first legal establishRubberBandData call.
	 */
	private int anchorRow, anchorCol;
	
	
	/**
	 * Completed cycles; the count wraps to 0 after Long.MAX_VALUE.
	 */
	private long simTimeStamp;
	/**
	 * When true, run() only yields instead of reading the flag; resumeThread clears it.
	 */
	private volatile boolean stopForNow;
	
	/** Flag on whether mouse button is pressed. */
	private volatile boolean mouseDown;
	/**
	 * Held by run() for a whole pass and by the mouse handlers while they send triggers, so a
	 * mouse trigger is not applied in the middle of an agent cycle.
	 */
	private Object simLock = new Object();
	final KeyMonitor keyMonitor = new KeyMonitor();
	private String _speechRecognized;
	/**
	 * Guarded by this object's monitor; while true, run() waits in threadSleepIfRequested.
	 */
	private boolean _threadSleeping;

	private PropertyChangeSupport _pcs = new PropertyChangeSupport(this);

	AgentsheetsWorksheet(int numRows, int numColumns, int theWidth, int theHeight, AgentsheetsSubstrate caller) {
		super(numRows,numColumns,theWidth,theHeight,0,caller);
		
		activeAgentQueue = new Queue(200,50);
		theThread = null;
		simulationFlag = STOP;
		previousSimulationFlag=STOP;
		triggerQueue = new Vector(5,1);
		agentRangeTopRow = -1;
		agentRangeTopCol = -1;
		agentRangeBottomRow = -1;
		agentRangeBottomCol = -1;
		newRectangle = new Rectangle(0,0,1,1);
		oldRectangle = new Rectangle(0,0,1,1);
		newRectangle.x = -1;
		oldRectangle.x = -1;
		anchorRow = -1;
		anchorCol = -1;
		addKeyListener(keyMonitor);
			
		// smallSize is static, so the last worksheet built sets it for every agent.
		Agent.smallSize = (theWidth<=8);
		setBackground(new Color(230,230,230));
	}
	
	/**
	 * Stores and starts the thread with the flag at STOP and the time stamp at zero.
	 */
	final void initializeThread(Thread newThread) {
		theThread = newThread;
		simulationFlag=STOP;
		simTimeStamp = 0;
		theThread.start();
	}
	
	/**
	 * Clearing theThread ends the loop test in run(), and the wake-up lets a sleeping loop see the
	 * change. The join happens outside the monitor because a loop waiting on this monitor could
	 * not leave while it was held.
	 */
	final void terminateThread() {
		Thread simThread = theThread;

		synchronized (this) {
			theThread = null;
			simulationFlag = STOP;
			requestThreadWakeUp();
		}
		try {
			simThread.join();
		} catch (InterruptedException e) {
			/* This should never happen. */
			e.printStackTrace();
		}
			
	}
		
	final void resumeThread(){
		stopForNow = false;
	}
	
	/**
	 * Only sets the flag. run() checks it at the start of its next pass, so the current pass
	 * finishes first.
	 */
	private synchronized void requestThreadSleep() {
		_threadSleeping = true;
		// Specifically, no notify!
	}
	
	private synchronized void requestThreadWakeUp() {
		if (_threadSleeping) {
			_threadSleeping = false;
			notifyAll();
		}
	}
	
	/**
	 * The while re-checks after each wake, so a notifyAll from notifyMouseUp on the same monitor
	 * does not end the sleep.
	 */
	private synchronized void threadSleepIfRequested() {
		while (_threadSleeping) {
			try {
				wait();
			} catch (InterruptedException ignored) {
			}
		}
	}
	
	/**
	 * Sets the flag without notifying; run() blocks in waitIfMouseDown until notifyMouseUp.
	 */
	private synchronized void notifyMouseDown() {
		mouseDown = true;
	}
	
	private synchronized void notifyMouseUp() {
		if (mouseDown) {
			mouseDown = false;
			notifyAll();
		}
	}
	
	private synchronized void waitIfMouseDown() {
		while (mouseDown) {
			try { 
				wait(); 
			} catch(InterruptedException e) { }
		}
	}

	/**
	 * Example with cells 10 by 10 and offset 1: anchor (2,3) and drag to (1,5) give rows 1–2 and
	 * columns 3–5. The rectangle is then x=33, y=11, width 3*11=33 and height 2*11=22. Cells off
	 * the grid are ignored.
	 */
	final void establishRubberBandData(int theRow, int theColumn){
		int theWidth, theHeight;
		theWidth = gridWidth+gridOffset;
		theHeight = gridHeight+gridOffset;
		if(legalLocation(theRow,theColumn)){
			if(anchorRow == -1){
				anchorRow = theRow;
				anchorCol = theColumn;
			}
			
			agentRangeTopRow = Math.min(anchorRow, theRow);
			agentRangeTopCol= Math.min(anchorCol, theColumn);
			agentRangeBottomRow = Math.max(anchorRow, theRow);
			agentRangeBottomCol = Math.max(anchorCol, theColumn);

			int rectX = agentRangeTopCol*theWidth;
			int rectY = agentRangeTopRow*theHeight;
			int rectWidth = (agentRangeBottomCol-agentRangeTopCol+1)*theWidth;
			int rectHeight = (agentRangeBottomRow-agentRangeTopRow+1)*theHeight;
			
			newRectangle.x = rectX;
			newRectangle.y = rectY;
			newRectangle.width = rectWidth;
			newRectangle.height = rectHeight;
			
			repaint();
		}
	}
	
	/**
	 * Draws the speech bubble at once through the component's current Graphics, outside the normal
	 * paint cycle.
	 */
	public final void agentSpeech(Point agentCoordinates, int characterLength,
								  ActiveAgent talker){
		paintSpeechCircle(calculateCoordinates(agentCoordinates.x, agentCoordinates.y),
						characterLength, talker, getGraphics());
	}
	
	/**
	 * While rubber banding, update skips the default background clear so that only the XOR outline
	 * changes.
	 */
	public final void update(Graphics g){
		if(rubberBandMode) paint(g);
		else super.update(g);
	}
	
	/**
	 * Drawing the same rectangle twice in XOR restores the pixels, so redrawing the old outline
	 * erases it. An unchanged rectangle returns early, because drawing it again would erase it.
	 */
	public final void paint(Graphics g){
		if(rubberBandMode){
			if(newRectangle.equals(oldRectangle)) return;
			g.setXORMode(Color.black);
			g.setColor(Color.white);
			if(oldRectangle.x != -1)
				g.drawRect(oldRectangle.x, oldRectangle.y,
						   oldRectangle.width, oldRectangle.height);
			if(newRectangle.x != -1)
				g.drawRect(newRectangle.x, newRectangle.y,
						   newRectangle.width, newRectangle.height);
			oldRectangle.x = newRectangle.x;
			oldRectangle.y = newRectangle.y;
			oldRectangle.width = newRectangle.width;
			oldRectangle.height = newRectangle.height;
		} else {
			// Erases any leftover outline with one more XOR draw before the normal paint.
			if(oldRectangle.x != -1){
				g.setXORMode(Color.black);
				g.drawRect(oldRectangle.x, oldRectangle.y,
						   oldRectangle.width, oldRectangle.height);
				oldRectangle.x = -1;
				super.paint(g);
			} else super.paint(g);
		}
	}

	/** Processes all of the triggers stored in {@link #triggerQueue}. */
	private final void processTriggerQueue(){
		// Holding the vector's monitor for the whole drain blocks other threads from changing it
		// meanwhile; triggers go out in insertion order.
		synchronized(triggerQueue){
			while (!triggerQueue.isEmpty()) {
				sendTrigger((Trigger) triggerQueue.firstElement());
				// Note that the first element must be removed _after_ it is sent.
				triggerQueue.removeElementAt(0);
			}
		}
	}
	
	/**
	 * Dispatches on triggerValue to the agent at the trigger's cell. Values 6 and 7 act on the
	 * rectangle from (row, column) to (previousRow, previousColumn), and other values go to the
	 * superclass.
	 */
	void sendTrigger(Trigger theTrigger){
		byte triggerVal=theTrigger.triggerValue;
		int row = theTrigger.triggerRow, column =theTrigger.triggerColumn;
		int oldRow = theTrigger.previousRow, oldColumn = theTrigger.previousColumn;
		Agent theAgent = getAgentAt(row,column);
		switch(triggerVal){
			case 2: //Paint Action   						
				// Painting on a background cell creates an agent there; on any other agent it uses
				// that agent's draw tool.
				if(theAgent instanceof BackgroundAgent) theAgent.create(row,column);
				else theAgent.tool_draw();
				break;
			case 3: //Erase Action
				theAgent.tool_erase();
				break;
			case 5: //Operate on action
				theAgent.tool_operate_on();	
				break;
			case 10:	//Whack
				theAgent.tool_whack();
				break;
			case 9:	//Broadcast
				theAgent.broadcast(row,column);
				break;
			case 6: //Rubberband fill
				theAgent.fillRange(row, column, oldRow, oldColumn);
				break;
			case 7: //Erase range
				theAgent.eraseRange(row, column, oldRow, oldColumn);
				break;
			default: super.sendTrigger(theTrigger);
		}
		// Restores previousSimulationFlag, so a trigger sent after pauseSimulation returns the
		// simulation to its earlier state.
		resumeSimulation();
	}
	
	public void addAgent(int row, int column, Agent theAgent) {
		// Illegal positions are ignored silently; active agents are also queued so that run()
		// executes them.
		if(legalLocation(row,column)){
			super.addAgent(row,column,theAgent);
			if(theAgent instanceof ActiveAgent){
				activeAgentQueue.addElement(theAgent);
			}
		}
	}
	
	public void initializeAgents(){
		// Called by run() once, before the first RUN cycle.
		for (int i = 0; i <= activeAgentQueue.lastElement(); i++) {
			Object temp = activeAgentQueue.elementAt(i);
			if(temp!=null)((ActiveAgent)temp).initialize();
		}
		
		Agent.flushHearSay(container);
	}

	/* User initiated actions */
	public void stopSimulation(short stopFlag) {
		// While running, only the flag changes and sounds stop, and run() carries out a reset or
		// clear itself. When already stopped, a reset or clear happens here directly. Either way
		// the loop is asked to sleep after its current pass.
		previousSimulationFlag = simulationFlag;
		if (simulationFlag < STOP) { // Is it running?
			stopAllSounds();
			simulationFlag=stopFlag;
		} else {
			switch(stopFlag){
			case STOPWITHRESET: stopWithReset(); break;
			case STOPWITHCLEAR: stopWithClear(); break;
			default: simulationFlag = stopFlag; break;
			}
		}
		resumeThread();
		requestThreadSleep();
	}
 
	private void stopWithReset() {
		resetAgents();
		container.controls.endReset();
		simulationFlag=STOP;
	}

	private void stopWithClear() {
		clearSheet();
		redrawInvalidRegion();
		container.controls.endClear();
		simulationFlag=STOP;
	}
	
	/**
	 * Setting both flags keeps a later resumeSimulation at STEP; run() does one cycle, then sets
	 * STOP and asks to sleep.
	 */
	public void stepSimulation() {
		simulationFlag=STEP;
		previousSimulationFlag=STEP;
		resumeThread();
		requestThreadWakeUp(); // wake up the thread if we were sleeping
		requestFocus();
	}
	
	public void startSimulation() {
		simulationFlag=RUN;
		previousSimulationFlag=RUN;
		resumeThread();
		requestThreadWakeUp(); // wake up the thread if we were sleeping
		requestFocus();
	}

	/* Miscelaneous system actions */
	void pauseSimulation() {
		// INTERRUPT is neither RUN nor STEP, so the inner cycle ends at its next check. It is not
		// above INTERRUPT, so agents are not cleaned up.
		previousSimulationFlag=simulationFlag;
		simulationFlag=INTERRUPT;
		resumeThread();
	}
	
	void resumeSimulation() {
		simulationFlag=previousSimulationFlag;
		resumeThread();
	}
	
	private void stopAllSounds() {
		// Without a sim context, each clip listed by ResLoader is stopped.
		SimContext context = getSimContext();
		if (context != null) {
			context.stopAllSounds();
		} else {
			Enumeration e = ResLoader.getAudioClips();
			while (e.hasMoreElements()) {
				((AudioClip) e.nextElement()).stop();
			}
		}
	}

	public void mouseDragged(MouseEvent evt) {
		int x = evt.getX();
		int y = evt.getY();
		Point rowCol = calculateRowColumn(x, y);
		int row = rowCol.y;
		int column = rowCol.x;		
		// Acts only when the pointer enters a new cell. lastRow and lastColumn change only on
		// legal cells, so a drag that leaves the grid resumes from the last legal cell.
		if (row!= lastRow || column!= lastColumn){
			if(rubberBandMode) establishRubberBandData(row,column);
			else if (legalLocation(row,column)){
				Trigger theTrigger = new Trigger(row,column, true, lastRow, lastColumn,
						container._getCurrentTrigger());
				synchronized(simLock){
					sendTrigger(theTrigger);
					repaint();
				}
				lastRow = row;
				lastColumn = column;
			}
		}
	}

	public void mouseMoved(MouseEvent evt) {	
	}

	public void mousePressed(MouseEvent evt) {
		int row,column;

		notifyMouseDown();  // the mouse can be pressed before a thread is assigned
		Point rowCol  = calculateRowColumn(evt.getX(), evt.getY());
		row = rowCol.y;
		column = rowCol.x;		
		
		// Presses outside the grid only set mouseDown.
		if (legalLocation(row, column)) {
			// We stop the simulation for now
			pauseSimulation();

			startRow = row;
			startColumn = column;
			lastRow = row;
			lastColumn = column;
			// Trigger value 9 starts a rubber band selection; any other value is sent at once as a
			// click.
			if (container._getCurrentTrigger() == 9) {
				enterRubberBandMode();
				establishRubberBandData(row, column);
			} else {
				Trigger theTrigger = new MouseClickTrigger(row, column, false, -1, -1,
					container._getCurrentTrigger(), evt);
				synchronized(simLock){
					sendTrigger(theTrigger);
				}
			}
			repaint();
		}
	}

	public void mouseReleased(MouseEvent evt) {
		super.mouseReleased(evt);
		// Exiting rubber band mode before sending re-enables redraws and erases the outline. Tool
		// 6 fills the range and any other tool erases it (trigger 7).
		if(rubberBandMode){
			byte currentTool = container._getCurrentToolValue();
			byte triggerVal;
			if(currentTool == 6){
				triggerVal = 6;
			}else{
				triggerVal = 7;
			}
			Trigger theTrigger = new Trigger(agentRangeTopRow,agentRangeTopCol,
					false,agentRangeBottomRow,agentRangeBottomCol,triggerVal);
			synchronized(simLock){
				exitRubberBandMode();
				sendTrigger(theTrigger);
			}
			invalidateAll();
			repaint();
		}
		resumeSimulation();
		// notifyMouseUp comes last and wakes a loop that is blocked in waitIfMouseDown.
		if(!isSimulationRunning()){
			requestThreadSleep();
		}
		notifyMouseUp();
	}
	
	private void incrementTimeStamp(){
		// Fire property change of old/new, so that anybody listening
		// for this change can take the appropriate action.
		long oldTimeStamp = simTimeStamp;
		// When the count would overflow, Agent.zeroOutHearSay runs before the stamp wraps to 0.
		if(simTimeStamp == Long.MAX_VALUE){
			Agent.zeroOutHearSay();
			simTimeStamp = 0;
		}else
			simTimeStamp++;
		container.firePropertyChange("simulationCycle",
				               new Long(oldTimeStamp),
				               new Long(simTimeStamp));
	}
	
	/**
	 * Polls every 250 ms until isValid(). On interrupt it restores the interrupt status and keeps
	 * polling.
	 */
	private void waitUntilWorksheetIsCorrectlySizedAndPositioned() {
		// Avoid a race condition: The following code can begin executing
		// BEFORE the worksheet is correctly sized and positioned.
		while (!isValid()) {
			try {
				Thread.sleep(250);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}
	}
	
	/** Simulation loop: runs while a thread is assigned, executing the
	 *  active agents while the flag is 'RUN' or 'STEP', and yielding while
	 *  the simulation has been stopped for now.
	 */
	public final void run() {
		// Before any cycle, it waits for layout, repaints the gallery and tools, and loads the
		// worksheet named by container.XMLWorksheet.
		waitUntilWorksheetIsCorrectlySizedAndPositioned();
		// Ensures initializeAgents runs once at the first RUN and cleanUpAgents runs once after a
		// stop.
		boolean ranSimulation=false;
		short flagChecker = simulationFlag;
		simTimeStamp = 0;
		container._getGallery().invalidateAll();
		container._getTools().invalidateAll();
		container._getGallery().redrawInvalidRegion();
		container._getTools().redrawInvalidRegion();
		stopForNow = false;
		loadCurrentWorksheet();
		
		// Ends only when terminateThread clears theThread.
		while(getTheThread()!=null){
			threadSleepIfRequested();
			waitIfMouseDown();
			synchronized(simLock){
			try{
			if(!stopForNow){
				flagChecker = simulationFlag;
				// STEP alone does not initialize agents.
				if(!ranSimulation && (flagChecker == RUN)){
					initializeAgents();
					ranSimulation = true;
				}
				// Repack the queue once it has become sparse.
				if(activeAgentQueue.lastElement() > activeAgentQueue.elementCount()*2){
					activeAgentQueue.shuffle();
				}
				// One pass per cycle; triggers queued since the previous cycle are applied before
				// agents act.
				while ((flagChecker == RUN) || (flagChecker == STEP)) {		
					processTriggerQueue();
					if (!activeAgentQueue.isEmpty()) {
						// Start advancing the queue from the bottom.
						for (int i = activeAgentQueue.lastElement(); i >= 0; i--) {
							Object temp = activeAgentQueue.elementAt(i);
							if(temp!=null){
								((ActiveAgent)temp).tasks();
							}
							// Runs after every slot, empty ones included, so the delay is per
							// slot.
							adjustSimulationSpeed();
						}
					}
					// A step ends after one cycle: the flag becomes STOP and the loop is asked to
					// sleep before its next pass.
					if (flagChecker == STEP) {
						container.controls.endStep();
						simulationFlag = STOP;
						requestThreadSleep();
					}
				
					// Re-reading the flag lets a stop or pause from another thread end the inner
					// loop after the current cycle.
					flagChecker = simulationFlag;
					runEndCycleTasks();
				}
				// Only the stop states clean up agents. A pause keeps them initialized so the run
				// carries on.
				if (ranSimulation && (flagChecker > INTERRUPT)) {
					cleanUpAgents();
					ranSimulation = false;
				}
				processTriggerQueue();
				redrawInvalidRegion();
				// A reset or clear requested while running is carried out here on the simulation
				// thread, and the time stamp restarts.
				if (flagChecker == STOPWITHRESET) {
					stopWithReset();
					simTimeStamp = 0;
				} else if (flagChecker == STOPWITHCLEAR) {
					stopWithClear();
					simTimeStamp = 0;
				}
				if (flagChecker == STOP && getTheThread() != null && Thread.currentThread() != getTheThread())
					stopForNow = true;
				flagChecker = simulationFlag;
			}
			else{  
				Thread.yield();    // temporarily pause the thread for us                                                                                                              
			
			}
			
			}  catch (Throwable err) {
				// Any error stops the simulation and shows the message. stopForNow makes the loop
				// only yield until resumeThread is called, but the loop itself keeps going.
				err.printStackTrace();
				String errorString = err.toString();
				container.stopSimulation();
				printError(errorString);
				stopForNow = true;
				simulationFlag = STOP;
				flagChecker = simulationFlag;
				SimContext context = getSimContext();
				if (context != null) {
					context.showErrorMessage(errorString);
				}
			}
			}
		}
	}
	
	public void redrawInvalidRegion(){
		// Suppressed while rubber banding so agent redraws do not cover the XOR outline.
		if(!rubberBandMode) super.redrawInvalidRegion();
	}

	/**
	 * Per-cycle order: advance the stamp, redraw, record plot values, then plot them in all
	 * windows, then clean up.
	 */
	private void runEndCycleTasks() {
		incrementTimeStamp();
		redrawInvalidRegion();
		plotSimulationProperties();
		PlotWindow.plotNewValuesInAllWindows();
		cleanup();
	}
	
	private void plotSimulationProperties() {
		Attribute[] properties = getContainer().getAllProperties();
		for (int i = 0; i < properties.length; i++) {
			// Only properties with plotting enabled give a value to PlotWindow.
			if(properties[i].isPlotterEnabled()){
				PlotWindow.definePlotValue(properties[i].getFloatval(), 
						properties[i].getPlotParameters());
			}
		}
	}
	
	private void cleanup() {
		Agent.trimHearSay(simTimeStamp, container);
		// Clearing here makes a recognized phrase count for one cycle only.
		clearSpeechRecognized();
		keyMonitor.cleanupIfOverdue();
	}
	
	/**
	 * Loads without clearing the sheet first; resetAgents clears it before calling.
	 */
	private void loadCurrentWorksheet() {
		Object[] msgArgs = {container.XMLWorksheet};
		printMessage(rsc.str("15", msgArgs));
		xmlLoader.loadWorksheet(container,container.XMLWorksheet);
		redrawInvalidRegion();
		clearMessage();
	}
	
	/**
	 * Clears agents and background, loads the file, and records it as current. It then fires
	 * "worksheetLoaded" with the old and new names to listeners added through
	 * addPropertyChangeListener.
	 */
	public void loadWorksheet(String wsFileName) {
		Object[] msgArgs = {wsFileName};
		printMessage(rsc.str("15", msgArgs));
		clearSheet();
		
		// Clear background layer so it can be redrawn...
		clearBackground();
		xmlLoader.loadWorksheet(container,wsFileName);
		redrawInvalidRegion();
		
		String oldWsFileName = container.XMLWorksheet;
		container.setCurrentWorksheet(wsFileName);
		
		_pcs.firePropertyChange("worksheetLoaded", oldWsFileName, wsFileName);
		
		clearMessage();
	}
	
	// Adds a PropertyChangeListener to the listener list.
	public void addPropertyChangeListener(PropertyChangeListener l) {
    _pcs.addPropertyChangeListener(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l) {
    _pcs.removePropertyChangeListener(l);
  }
	
	public void cleanUpAgents() {
		for (int i = 0; i <= activeAgentQueue.lastElement(); i++) {
			Object temp = activeAgentQueue.elementAt(i);
			if(temp!=null){((ActiveAgent)temp).cleanUp();}
		}
	}	
	
	void printMessage(String msg) {
		container.controls.writeMessage(msg); 
	}
	void clearMessage() {
		container.controls.clearMessage(); 
	}
	void printError(String msg) {
		container.controls.writeErrorMessage(msg);
	}

	public void resetAgents() {
		clearSheet();
		// With no current worksheet, it falls back to the container's default worksheet parameter.
		if (container.XMLWorksheet == null || container.XMLWorksheet.equals("")) {
			container.XMLWorksheet =
				container.getStringParam(Constants.AP_DEFAULT_WS, "");
		}
		loadCurrentWorksheet();
		container.loadPropertysheet();
	}

  public void removeAllAgentsOfType(String type) {
    // A null or blank type removes nothing.
    if ((type == null) || type.trim().length() == 0) {
      return;
    }
		int agentCount = activeAgentQueue.lastElement();
		for (int i = 0; i <= agentCount; i++) {
			Agent agent = (Agent) activeAgentQueue.elementAt(i);
			if (agent != null) {
        // Matches the fully qualified class name, ignoring case. The bound is re-read after each
        // erase because erasing can change the queue.
        if (type.equalsIgnoreCase(agent.getClass().getName())) {
          agent.erase();
          agentCount = activeAgentQueue.lastElement();
        }
			}
		}
		ResLoader.clear();
	}
	
	/*
	 * RUBBERBAND methods:
	 */
	final synchronized void enterRubberBandMode(){
		// stopForNow makes run() only yield while the range is being selected.
		rubberBandMode = true;
        stopForNow = true;
	}
	
	final synchronized void exitRubberBandMode(){
		rubberBandMode = false;	
		
		agentRangeTopRow = -1;
		agentRangeTopCol = -1;
		agentRangeBottomRow = -1;
		agentRangeBottomCol = -1;
		anchorRow = -1;
		anchorCol = -1;
		newRectangle.x = -1;
		if(oldRectangle.x != -1){
			repaint();	
			oldRectangle.x = -1;
		}
        stopForNow = false;
	}
	
	SimContext getSimContext() {
		return container.getSimContext();
	}
	
	public final long getSimTimeStamp() { return simTimeStamp; }
	
	public void setCurrentAgent(Agent theAgent) {
		super.setCurrentAgent(theAgent);
		AttributeEditor attrEditor = container.getAttributeEditor();
		if (attrEditor != null) {
			// The attribute editor shows only active agents; any other agent clears it.
			if (theAgent instanceof ActiveAgent) {
				attrEditor.setCurrentAgent((ActiveAgent) theAgent);
			} else {
				attrEditor.setCurrentAgent(null);	
			}
		}
	}

  boolean checkKey(final int key, final ActiveAgent agent) {
    return keyMonitor.checkKey(key, agent);
  }
  
  /**
   * Adjust the simulation's speed based on the speed value in
   * {@link bralaRio.ControlPanel}.  Below maximum speed, the total pause
   * time is divided equally among all the agents, and the worksheet is
   * redrawn when a random variate is at least the current speed.
   */
  private void adjustSimulationSpeed() {
    // Example: speed 0.5 and lastElement 9 give 3000*0.5/9 ≈ 166.67, so 167 ms per slot. A speed
    // of 1.0 or more skips both the delay and the extra redraw.
    final double MAX_SPEED = 1.0;
    final int MAX_DELAY = 3000;
    
	final double currentSpeed = container.getControls().getSimulationSpeed();
    
	if(currentSpeed < MAX_SPEED){
		try {
		  if (currentSpeed <= Math.random()) redrawInvalidRegion();
		  
		  // The max with 1 keeps the divisor positive when lastElement is 0 or below.
		  final int agentCount = Math.max(activeAgentQueue.lastElement(),1);
		  final double delayPerAgent = MAX_DELAY * (1.0 - currentSpeed) / agentCount;
		  Thread.sleep( (int) Math.round(delayPerAgent));
		} catch (InterruptedException ex) {
		  System.err.println("Interrupted while adjusting simulation speed");
		}
	}
  }
	
	/*
	 * _speechRecognized needs synchronization as it is set by
	 * asynchronous calls to setSpeechRecognized().
	 * We really only need to keep thread-safe with checkSpeechRecognized()
	 * and clearSpeechRecognized(), but for consistency all three
	 * are synchronized.
	 */
	public synchronized void setSpeechRecognized(String phrase) {
		_speechRecognized = phrase;
		// When idle, the container is asked to step once so agents can react to the phrase.
		if (!isSimulationRunning()) {
			container.stepSimulation();
		}
	}
	
	synchronized boolean checkSpeechRecognized(String phrase) {
		// Compares ignoring case, and is false when no phrase is pending.
		return 
			_speechRecognized != null &&
			_speechRecognized.equalsIgnoreCase(phrase);
	}
	
	private synchronized void clearSpeechRecognized() {
		_speechRecognized = null;
	}
	
	boolean isSimulationRunning() {
		return (simulationFlag == RUN || simulationFlag == STEP);
	}
	
	/**
	 * Synchronized so that run() sees the null written by terminateThread.
	 */
	synchronized Thread getTheThread() {
		return theThread;
	}

}
