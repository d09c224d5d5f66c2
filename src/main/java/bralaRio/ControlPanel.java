package bralaRio;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.TextField;

//---------------------------------------------------------------------------
//  This panel contains the Simulation controls for cellsheets.  It provides
//	a message center and buttons for each of the following functions:
//
//		Pause Simulation
//		Run Simulation
//		Step Simulation
//		Reset Simulation
//		Clear Sheet
//
//---------------------------------------------------------------------------
class ControlPanel extends CustomPanel {

	// simulation control ids
	static final int STOP	= 0; 
	static final int RUN	= 1;
	static final int STEP	= 2;
	static final int RESET	= 3;
	static final int CLEAR	= 4;

	
	// delay slider constants
	static final double MAX_SPEED = 1;

	// members
	AgentsheetsSubstrate agentsheets;
	
	// control panel components
	private Control stopButton;
	private	Control runButton;
	private	Control stepButton;
	private	Control resetButton;
	private	Control clearButton;
	private TextField messageCenter;
	private Slider speedSlider;
	private boolean controlVisible;
	
	
//---------------------------------------------------------------------------
//	Constructor
//---------------------------------------------------------------------------
ControlPanel(AgentsheetsSubstrate as) {
	
	agentsheets = as;

	// load and initialize control panel components

	// 1. load button images
	String imgDir = "bralaRio/";
	
	Image stopImageOn = ResLoader.loadImage((imgDir + rsc.str("21")), as, true);
	Image stopImageOff = ResLoader.loadImage(imgDir + rsc.str("22"), as, true);
	Image runImageOn = ResLoader.loadImage(imgDir + rsc.str("23"), as, true);
	Image runImageOff = ResLoader.loadImage(imgDir + rsc.str("24"), as, true);
	Image stepImageOn = ResLoader.loadImage(imgDir + rsc.str("29"), as, true);
	Image stepImageOff = ResLoader.loadImage(imgDir + rsc.str("30"), as, true);
	Image resetImageOn = ResLoader.loadImage(imgDir + rsc.str("25"), as, true);
	Image resetImageOff = ResLoader.loadImage(imgDir + rsc.str("26"), as, true);
	Image clearImageOn = ResLoader.loadImage(imgDir + rsc.str("27"), as, true);
	Image clearImageOff = ResLoader.loadImage(imgDir + rsc.str("28"), as, true);

	// 2. wait for images to be loaded
	MediaTracker tracker = new MediaTracker(this);
   	// waitForAll waits on every tracked image whatever its ID, so splitting the images between IDs
   	// 0 and 1 has no effect on the wait below.
   	tracker.addImage(stopImageOn, 0);
   	tracker.addImage(stopImageOff, 1);
   	tracker.addImage(runImageOn, 0);
   	tracker.addImage(runImageOff, 1);
   	tracker.addImage(stepImageOn, 0);
   	tracker.addImage(stepImageOff, 1);
   	tracker.addImage(resetImageOn, 1);
   	tracker.addImage(resetImageOff, 1);
   	tracker.addImage(clearImageOn, 1);
   	tracker.addImage(clearImageOff, 1);
	try {
		int i;
		// waitForAll blocks until every tracked image finishes or fails. statusAll(true) then
		// restarts loading of any image not yet loaded. The loop stops at the first pass with no
		// image errored or still loading, and tries at most 10 passes. If all 10 passes run, i
		// ends at 10.
		for(i = 0; i < 10; i++) {
			tracker.waitForAll();
			int retval = tracker.statusAll(true);
			if (((retval&MediaTracker.ERRORED)==0) &
				  ((retval&MediaTracker.LOADING)==0)) break;
		}
		if (i == 10) {
			System.out.println("died");
		}
	} catch (InterruptedException e) {
		System.out.println("yow" + e);
	}
		   
	// 3. initialize the message center
	messageCenter = new TextField();
	messageCenter.setBackground(Color.white);
	messageCenter.setEditable(false);
	
	// 4. create the button controls and hook them up
	stopButton = new Control(STOP, stopImageOn, stopImageOff, this);
	runButton = new Control(RUN, runImageOn, runImageOff, this);
	stepButton = new Control(STEP, stepImageOn, stepImageOff, this);
	resetButton = new Control(RESET, resetImageOn, resetImageOff, this);
	clearButton = new Control(CLEAR, clearImageOn, clearImageOff, this);

	// 5. create the speed control slider
	speedSlider = new Slider(0, MAX_SPEED, 1);
	
	addAndArrangeComponents();
}

private void addAndArrangeComponents() {
	// add components according to the control panel specification
	AgentsheetsSubstrate as = agentsheets; 
	
	// determine which components should be made visible
	// Each parameter is read with true as the second argument.
	boolean showMessageCtr = as.getBoolParam(Constants.AP_SHOW_MSGBOX, true);
	boolean showButtons = as.getBoolParam(Constants.AP_SHOW_BUTTONS, true);
	boolean showSpeedControl = as.getBoolParam(Constants.AP_SHOW_SPEED_CTRL, true);

	// Is the control panel visible?
	controlVisible = showMessageCtr || showButtons || showSpeedControl;
	
	// use the grid bag layout
	setLayout(new GridBagLayout());
	// A single constraints object is reused for every add. GridBagLayout keeps its own copy per
	// component, so each add must set every field it depends on. Otherwise gridwidth, fill,
	// weightx and insets carry over from the previous add.
	GridBagConstraints c = new GridBagConstraints();
	c.gridheight = 1;
	c.insets.top = 5;
	c.insets.bottom = 5;
	
	// add message center at top of control panel and spanning all columns
	if (showMessageCtr) {
		c.gridx = 0;
		c.gridy = 0;
		// Six columns: the five buttons in columns 0-2 and 4-5, plus the spacer in column 3.
		c.gridwidth = 6;
		c.weightx = 100;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets.left = 5;
		c.insets.right = 5;
		add(messageCenter,c);
	}

	// add 5 buttons (if necessary) plus a spacer between middle buttons
	if (showButtons) {
			
		// stop button
		c.gridwidth = 1;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		
		c.gridx = 0;
		c.gridy = 1;
		c.insets.left = 5;
		c.insets.right = 0;
		add(stopButton,c);

		c.gridx = 1;
		c.gridy = 1;
		c.insets.left = 0;
		c.insets.right = 0;
		add(runButton,c);
		
		//step button
		c.gridx = 2;
		c.gridy = 1;
		c.insets.left = 0;
		c.insets.right = 0;
		add(stepButton,c);

		// Column 3 is skipped here and filled by the spacer panel. That leaves stop, run and step
		// on the left and reset and clear on the right.
		c.gridx = 4;
		c.gridy = 1;
		c.insets.left = 0;
		c.insets.right = 0;
		add(resetButton,c);

		c.gridx = 5;
		c.gridy = 1;
		c.insets.left = 0;
		c.insets.right = 5;
		add(clearButton,c);
	} 

	// spacer between the middle buttons, holding the speed control if shown
	if (showButtons || showSpeedControl) {
		Panel spacerPanel = createSpacerPanel(showSpeedControl);
		c.gridx = 3;
		c.gridy = 1;
		c.gridwidth = 1;
		c.weightx = 100;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets.left = 5;
		c.insets.right = 5;
		add(spacerPanel,c);
	}
}

/**
 * Without the speed control this returns an empty panel that only fills the stretching column.
 * With it, the slider takes two grid columns between the two labels.
 */
private Panel createSpacerPanel(boolean showSpeedControl) {
	Panel p = new CustomPanel();
	if (showSpeedControl) {
		p.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		
		final Label minLabel = new Label(rsc.str("44"),Label.LEFT);
		gbc.gridx = 0;
		gbc.gridwidth = 1;
		p.add(minLabel, gbc);
		gbc.gridx = 1;
		gbc.gridwidth = 2;
		p.add(speedSlider, gbc);
		final Label maxLabel = new Label(rsc.str("45"),Label.RIGHT);
		gbc.gridx = 3;
		gbc.gridwidth = 1;
		p.add(maxLabel, gbc);
	}
	return p;
}

boolean isControlVisible() {
	return controlVisible;
}


//---------------------------------------------------------------------------
// Access functions to allow processes to create dependencies to the
// control panel and receive notification when simulation events occur.
//---------------------------------------------------------------------------
public void controlPressed(int id) {
	// This lights a button that is not already lit. A STEP press also lights the run button,
	// because a step is shown as a run.
	switch (id) {
		case STOP:
			if (!stopButton.lit ())
				stopButton.toggle ();
			break;
		case RUN:
			if (!runButton.lit ())
				runButton.toggle ();
			break;
		case STEP:
			if (!stepButton.lit ())
				stepButton.toggle ();
			if (!runButton.lit ())
				runButton.toggle ();
			break;
		case RESET:
			if (!resetButton.lit ())
				resetButton.toggle ();
			break;
		case CLEAR:
			if (!clearButton.lit())
				clearButton.toggle ();
			break;
		default:
			break;
		}
}

/**
 * This unlights a button only if it is not pressed, so the button for the active mode stays lit
 * after the pointer leaves.
 */
public void controlLeft(int id) {
	switch (id) {
		case STOP:
			if (stopButton.lit () && !stopButton.pressed ())
				stopButton.toggle ();
			break;
		case RUN:
			if (runButton.lit () && !runButton.pressed ())
				runButton.toggle ();
			break;
		case STEP:
			if (stepButton.lit () && !stepButton.pressed ())
				stepButton.toggle ();
			if (runButton.lit () && !runButton.pressed ())
				runButton.toggle ();
			break;
		case RESET:
			if (resetButton.lit () && !resetButton.pressed ())
				resetButton.toggle ();
			break;
		case CLEAR:
			if (clearButton.lit () && !clearButton.pressed ())
				clearButton.toggle ();
			break;
		default:
			break;
		}
}

/**
 * A click acts only on a lit button, that is, one lit by controlPressed and not unlit by
 * controlLeft. The clicked button is pressed, and the buttons it excludes are unlit and released
 * before the worksheet is notified.
 */
public void controlClicked(int id) {
	// handle control clicks in a mutually exclusive fashion
	switch (id) {
		case STOP:
			if (stopButton.lit ()) {
				stopButton.press ();
				if (runButton.pressed ()) {
					runButton.toggle ();
					runButton.depress ();
				}
				if (stepButton.pressed ()) {
					stepButton.toggle ();
					stepButton.depress ();
				}
				// notify process
				agentsheets.worksheet.stopSimulation (AgentsheetsWorksheet.STOP);
			}	
			break;
		case RUN:
			if (runButton.lit ()) {
				runButton.press ();
				if (stopButton.pressed ()) {
					stopButton.toggle ();
					stopButton.depress ();
				}
				if (stepButton.pressed ()) {
					stepButton.toggle ();
					stepButton.depress ();
				}
				// notify process
				agentsheets.worksheet.startSimulation ();
			}	
			break;
		case STEP:
			if (stepButton.lit ()) {
				stepButton.press ();
				if (stopButton.pressed ()) {
					stopButton.toggle ();
					stopButton.depress ();
				}
				if (!runButton.lit ())
					runButton.toggle ();
				// Run is pressed along with step, so a step looks like a run until endStep
				// releases both.
				runButton.press ();
				// notify process
				agentsheets.worksheet.stepSimulation ();
			}	
			break;
		case RESET:
			if (resetButton.lit ()) {
				resetButton.press ();
				if (runButton.pressed ()) {
					runButton.toggle ();
					runButton.depress ();
				}
				if (stepButton.pressed ()) {
					stepButton.toggle ();
					stepButton.depress ();
				}

				// stop the simulation, then notify the reset listeners
				agentsheets.worksheet.stopSimulation (AgentsheetsWorksheet.STOPWITHRESET);
				// The simulation is stopped before the reset listeners are fired, so they never
				// see a running simulation.
				agentsheets.fireResetAction();
			}
			break;
		case CLEAR:
			if (clearButton.lit ()) {
				clearButton.press ();
				if (runButton.pressed ()) {
					runButton.toggle ();
					runButton.depress ();
				}
				if (stepButton.pressed ()) {
					stepButton.toggle ();
					stepButton.depress ();
				}
				agentsheets.worksheet.stopSimulation (AgentsheetsWorksheet.STOPWITHCLEAR);
			}
			break;
		default:
			break;
		}
	// This runs after every id, including ids no case handles and clicks on unlit buttons.
	clearMessage ();
}

/**
 * Returns the panel to the stopped state after a clear: the clear button is unlit and released,
 * and stop is pressed.
 */
public void endClear () {
	if (clearButton.lit ())
		clearButton.toggle ();
	clearButton.depress ();
	if (!stopButton.pressed ()) {
		stopButton.toggle ();
		stopButton.press ();
	}
}

public void endReset () {
	if (resetButton.lit ())
		resetButton.toggle ();
	resetButton.depress ();
	if (!stopButton.pressed ()) {
		stopButton.toggle ();
		stopButton.press ();
	}
}

/**
 * Releases run and step and presses stop. The panel ends in the same state as after a stop click,
 * without calling the worksheet.
 */
public void endStep () {
	if (runButton.pressed ()) {
		runButton.toggle ();
		runButton.depress ();
	}
	if (!stopButton.pressed ()) {
		stopButton.toggle ();
		stopButton.press ();
	}
	if (stepButton.pressed ()) {
		stepButton.toggle ();
		stepButton.depress ();
	}
}


//---------------------------------------------------------------------------
// access functions to allow processs to write to the control panel message
// center and get feedback from the speed control.
//---------------------------------------------------------------------------
public void writeMessage(String message) {
	messageCenter.setForeground(Color.black);
	messageCenter.setText(message);
}

/**
 * The red foreground stays on until the next writeMessage, because clearMessage changes only the
 * text.
 */
public void writeErrorMessage(String message) {
	messageCenter.setForeground(Color.red);
	messageCenter.setText(message);
}

public void clearMessage() {
	// a single space rather than empty text
	messageCenter.setText(" ");
}

/**
 * The value comes from the slider built with MAX_SPEED.
 */
public double getSimulationSpeed() {
	return speedSlider.getValue();
}

} // ControlPanel class
