package bralaRio;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.TextField;

/**
 * Holds the message field, the simulation buttons and the speed slider. Each Control gets one of
 * the ID constants and reports it back to controlPressed, controlLeft and controlClicked.
 */
class ControlPanel extends CustomPanel {

  /**
   * ControlPanel contains buttons for starting,
   * running, stopping the simulation, for resetting
   * the world and for clearing all scratch marks
   * in all cells and on the background.
   */

   final static int STOP  = 0, RUN = 1, STEP = 2, RESET = 3, CLEAR = 4;
   final static double MAX_SPEED = 1.0;

   AgentsheetsSubstrate agentsheets;

   private Control stopButton, runButton, stepButton, resetButton, clearButton;
   private TextField messageCenter;
   private Slider speedSlider;
   private boolean controlVisible;

  /**
   * Contruct the control panel and its components.
   */
   ControlPanel(AgentsheetsSubstrate as) {
      agentsheets = as;

String imgDir = "bralaRio/";
Image stopImageOn  = ResLoader.loadImage(imgDir+rsc.str("21"), as, true);
Image stopImageOff = ResLoader.loadImage(imgDir+rsc.str("22"), as, true);
Image runImageOn   = ResLoader.loadImage(imgDir+rsc.str("23"), as, true);
Image runImageOff  = ResLoader.loadImage(imgDir+rsc.str("24"), as, true);
Image stepImageOn  = ResLoader.loadImage(imgDir+rsc.str("29"), as, true);
Image stepImageOff = ResLoader.loadImage(imgDir+rsc.str("30"), as, true);
Image resetImageOn  = ResLoader.loadImage(imgDir+rsc.str("25"), as, true);
Image resetImageOff = ResLoader.loadImage(imgDir+rsc.str("26"), as, true);
Image clearImageOn  = ResLoader.loadImage(imgDir+rsc.str("27"), as, true);
Image clearImageOff = ResLoader.loadImage(imgDir+rsc.str("28"), as, true);

// Tracker IDs 0 and 1 only group the images. waitForAll waits for both groups, so every button
// image is tried before any Control is built.
MediaTracker tracker = new MediaTracker(this);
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
  // Waits up to 10 times. statusAll(true) also starts loading any image not yet started. The loop
  // stops once no image is errored or still loading. If all 10 tries fail, i is left at 10 and
  // construction goes on with whatever images loaded.
  for(i = 0; i < 10; i++) {
    tracker.waitForAll();
    int retval = tracker.statusAll(true);
    boolean okSoFar = (retval & MediaTracker.ERRORED) == 0;
    okSoFar = okSoFar & (retval & MediaTracker.LOADING) == 0;
    if(okSoFar) break;
  }
  if(i == 10) System.out.println("died");
} catch(InterruptedException e) {
  System.out.println("yow"+e);
}

      messageCenter = new TextField();
      messageCenter.setBackground(Color.white);
      messageCenter.setEditable(false);

      stopButton  = new Control(STOP, stopImageOn, stopImageOff, this);
      runButton   = new Control(RUN, runImageOn, runImageOff, this);
      stepButton   = new Control(STEP, stepImageOn, stepImageOff, this);
      resetButton = new Control(RESET, resetImageOn, resetImageOff, this);
      clearButton = new Control(CLEAR, clearImageOn, clearImageOff, this);
      // Range 0.0 to MAX_SPEED, starting at full speed, so getSimulationSpeed stays within that
      // range.
      speedSlider = new Slider(0.0, MAX_SPEED, MAX_SPEED);

      addAndArrangeComponents();
   }

  /**
   * Add the components and arrange the control panel.
   */
   private void addAndArrangeComponents() {
      AgentsheetsSubstrate as = agentsheets;
      final String SHOW_MSG_CTR = "ShowMessageBox";
      // Each part defaults to shown when its parameter is absent.
      boolean showMessageCtr = as.getBoolParam(SHOW_MSG_CTR, true);
      final String SHOW_BUTTONS = "ShowButtons";
      boolean showButtons = as.getBoolParam(SHOW_BUTTONS, true);
      final String SHOW_SPEED_CTRL = "ShowSpeedControl";
      boolean showSpeedControl = as.getBoolParam(SHOW_SPEED_CTRL, true);

      // False only when all three parts are hidden. The components are still created, so the
      // control methods work either way.
      controlVisible = (showMessageCtr || showButtons || showSpeedControl);

      // Row 0 holds the message field across columns 0 to 5. Row 1 has buttons in columns 0, 1, 2,
      // 4 and 5. Column 3 is the spacer with all the spare width, which keeps stop, run and step
      // on the left and reset and clear on the right.
      setLayout(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();

      c.gridheight = 1; // one cell high
      c.insets.top = 5;
      c.insets.bottom = 5;

      // The one constraints object is reused. Each block sets every field it depends on, and only
      // the top and bottom insets are shared.
      if (showMessageCtr) {
         c.gridx = 0; c.gridy = 0;   // first row
         c.gridwidth = 6;
         c.weightx = 100.0;      // get available space
         c.fill = GridBagConstraints.HORIZONTAL;   // fill horizontally
         c.insets.left = 5; c.insets.right = 5;
         add(messageCenter, c);
      }
      if (showButtons) {
         c.gridwidth = 1;
         c.weightx = 0.0;
         c.fill = GridBagConstraints.NONE;

         c.gridx = 0; c.gridy = 1;   // second row
         c.insets.left = 5; c.insets.right = 0;
         add(stopButton, c);

         c.gridx = 1; c.gridy = 1;   // second row
         c.insets.left = 0; c.insets.right = 0;
         add(runButton, c);

         c.gridx = 2; c.gridy = 1;   // second row
         c.insets.left = 0; c.insets.right = 0;
         add(stepButton, c);

         c.gridx = 4; c.gridy = 1;   // second row
         c.insets.left = 0; c.insets.right = 0;
         add(resetButton, c);

         c.gridx = 5; c.gridy = 1;   // second row
         c.insets.left = 0; c.insets.right = 5;
         add(clearButton, c);
      }
      // The spacer is added even with only the buttons shown, so that reset and clear are still
      // pushed right.
      if (showButtons || showSpeedControl) {
         Panel spacerPanel = createSpacerPanel(showSpeedControl);
         c.gridx = 3; c.gridy = 1;   // second row
         c.gridwidth = 1;
         c.weightx = 100.0;      // get available space
         c.fill = GridBagConstraints.HORIZONTAL;   // fill horizontally
         c.insets.left = 5; c.insets.right = 5;
         add(spacerPanel, c);
      }
   }

   /**
    * Returns an empty panel when the speed control is hidden. Otherwise it holds the min label,
    * the slider spanning two columns, and the max label.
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
         
         Label minLabel = new Label(rsc.str("44"), Label.LEFT);
         gbc.gridx = 0; gbc.gridwidth = 1;
         p.add(minLabel, gbc);
         gbc.gridx = 1; gbc.gridwidth = 2;
         p.add(speedSlider, gbc);
         Label maxLabel = new Label(rsc.str("45"), Label.RIGHT);
         gbc.gridx = 3; gbc.gridwidth = 1;
         p.add(maxLabel, gbc);
      }
      return p;
   }

  /**
   * Returns true if the control is visible.
   */
   boolean isControlVisible() {
      return controlVisible;
   }

  /**
   * The mouse is pressed on a simulation control.
   */
   public void controlPressed(int id) {
      // Lights the button under the mouse. Step also lights run, because a step is shown as a
      // brief run.
      switch (id) {
         case STOP:
            if (!stopButton.lit())
               stopButton.toggle();
            break;
         case RUN:
            if (!runButton.lit())
               runButton.toggle();
            break;
         case STEP:
            if (!stepButton.lit())
               stepButton.toggle();
            if (!runButton.lit())
               runButton.toggle();
            break;
         case RESET:
            if (!resetButton.lit())
               resetButton.toggle();
            break;
         case CLEAR:
            if (!clearButton.lit())
               clearButton.toggle();
            break;
      }
   }
  /**
   * The mouse left a pressed button.
   */
   public void controlLeft(int id) {
      // Undoes the highlight from controlPressed, but only for a control that is not latched as
      // pressed.
      switch (id) {
         case STOP:
            if (stopButton.lit() && !stopButton.pressed())
               stopButton.toggle();
            break;
         case RUN:
            if (runButton.lit() && !runButton.pressed())
               runButton.toggle();
            break;
         case STEP:
            if (stepButton.lit() && !stepButton.pressed())
               stepButton.toggle();
            if (runButton.lit() && !runButton.pressed())
               runButton.toggle();
            break;
         case RESET:
            if (resetButton.lit() && !resetButton.pressed())
               resetButton.toggle();
            break;
         case CLEAR:
            if (clearButton.lit() && !clearButton.pressed())
               clearButton.toggle();
            break;
      }
   }
  /**
   * The mouse is clicked on a simulation control.
   */
   public void controlClicked(int id) {
      // Acts only if the control is still lit, so a press the mouse left does nothing. Stop, run
      // and step latch exclusively. Step also latches run until endStep.
      switch (id) {
         case STOP:
            if (stopButton.lit()) {
               stopButton.press();
               if (runButton.pressed()) {
                  runButton.toggle();
                  runButton.depress();
               }
               if (stepButton.pressed()) {
                  stepButton.toggle();
                  stepButton.depress();
               }
               agentsheets.worksheet.stopSimulation((short)3);
            }
            break;
         case RUN:
            if (runButton.lit()) {
               runButton.press();
               if (stopButton.pressed()) {
                  stopButton.toggle();
                  stopButton.depress();
               }
               if (stepButton.pressed()) {
                  stepButton.toggle();
                  stepButton.depress();
               }
               agentsheets.worksheet.startSimulation();
            }
            break;
         case STEP:
            if (stepButton.lit()) {
               stepButton.press();
               if (stopButton.pressed()) {
                  stopButton.toggle();
                  stopButton.depress();
               }
               if (!runButton.lit())
                  runButton.toggle();
               runButton.press();
               agentsheets.worksheet.stepSimulation();
            }
            break;
         case RESET:
            if (resetButton.lit()) {
               // Reset and clear release run and step but not stop. endReset and endClear latch
               // stop afterwards.
               resetButton.press();
               if (runButton.pressed()) {
                  runButton.toggle();
                  runButton.depress();
               }
               if (stepButton.pressed()) {
                  stepButton.toggle();
                  stepButton.depress();
               }
               // The simulation is stopped before the reset action fires, so the reset happens
               // with nothing running.
               agentsheets.worksheet.stopSimulation((short)4);
               agentsheets.fireResetAction();
            }
            break;
         case CLEAR:
            if (clearButton.lit()) {
               clearButton.press();
               if (runButton.pressed()) {
                  runButton.toggle();
                  runButton.depress();
               }
               if (stepButton.pressed()) {
                  stepButton.toggle();
                  stepButton.depress();
               }
               agentsheets.worksheet.stopSimulation((short)5);
            }
            break;
      }
      // Runs for every click, lit or not.
      clearMessage();
   }
  /**
   * Show the stop sign after clear.
   */
   public void endClear() {
      // Unlights and releases clear, then latches stop unless it is already latched.
      if (clearButton.lit())
         clearButton.toggle();

      clearButton.depress();

      if (!stopButton.pressed()) {
         stopButton.toggle();
         stopButton.press();
      }
   }
  /**
   * Show the stop sign after reset.
   */
   public void endReset() {
      if (resetButton.lit())
         resetButton.toggle();

      resetButton.depress();

      if (!stopButton.pressed()) {
         stopButton.toggle();
         stopButton.press();
      }
   }
  /**
   * Show the stop sign after step.
   */
   public void endStep() {
      // Releases run, latches stop, then releases step.
      if (runButton.pressed()) {
         runButton.toggle();
         runButton.depress();
      }
      if (!stopButton.pressed()) {
         stopButton.toggle();
         stopButton.press();
      }
      if (stepButton.pressed()) {
         stepButton.toggle();
         stepButton.depress();
      }
   }

  /**
   * Write the message in the message center.
   */
   public void writeMessage(String message) {
      messageCenter.setForeground(Color.black);
      messageCenter.setText(message);
   }
  /**
   * Write an error message in the message center.
   */
   public void writeErrorMessage(String message) {
      messageCenter.setForeground(Color.red);
      messageCenter.setText(message);
   }
  /**
   * Clear the message center.
   */
   public void clearMessage() {
      messageCenter.setText(" ");
   }
  /**
   * Return the simulation speed.
   * @return speed as a value between 0.0 and 1.0.
   */
   public double getSimulationSpeed() {
      // Between 0.0 and MAX_SPEED, as set when the slider was built.
      return speedSlider.getValue();
   }
}
