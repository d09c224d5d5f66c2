/*
 * Keeps one strip-chart window per name in a static table and draws named signals against an
 * integer time step that the caller advances. Callers first store each signal's value for the
 * coming step with definePlotValue, which creates the window on first use and widens its value
 * range if needed. They then call plotNewValuesInAllWindows, which shows each window, advances its
 * step and scrolls the canvas by one step, drawing only the new segment at the right edge. Each
 * signal keeps its values in a fixed ring buffer indexed by step modulo its size, and the canvas
 * maps steps to x at two pixels per step and values linearly to y between the plot corners. The
 * scrollbar, a mouse drag that scrolls from a background thread, and a popup menu for range,
 * go-to-time, export and reset all move or redraw the view through the same window fields; while a
 * drag is in progress, setPlotValue blocks until the mouse is released.
 */
package bralaRio.plot;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import bralaRio.InputDialog;
import bralaRio.Utils;
import bralaRio.rsc;

// Top-level container window which consists of
// a plot display and a horizontal scrollbar
// in order to navigate through the displayed time axis.
//
// The plot shows a moving data window over the time,
// thus the viewing range in the time is limited.

public class PlotWindow extends Frame
    implements AdjustmentListener, WindowListener {

        /**
         * Font for value and time labels; the canvas sets it on each Graphics before measuring
         * text, so label widths, and through them the left margin, depend on it.
         */
        private static final Font LABEL_FONT = new Font("Arial", Font.PLAIN, 9);

        /**
         * Open windows keyed by window name; an entry is added on the first value for a new name
         * and removed in close, so a later value for that name builds a fresh window.
         */
        private static final Hashtable _PLOT_WINDOWS = new Hashtable();

        /**
         * Unpacks the parameter object and delegates to the overload below.
         */
        public static void definePlotValue(double value, PlotParameters plotParams) {
            definePlotValue(value, plotParams.getWindowName(),
                            plotParams.getSignalName(),
                            plotParams.getMin(),
                            plotParams.getMax(),
                            plotParams.getInkColor());
        }

        public static void definePlotValue(double value,
                                           String windowName,
                                           String signalName,
                                           double min, double max,
                                           Color inkColor) {

            // min and max are used only when the window is first created; later calls for an
            // existing name ignore them, and the range then changes only through
            // ensureValueWithinRange or setRange.
            PlotWindow plotWindow = (PlotWindow)_PLOT_WINDOWS.get(windowName);
            if (plotWindow == null) {
                plotWindow = new PlotWindow(windowName, min, max);
                _PLOT_WINDOWS.put(windowName, plotWindow);
            }
            plotWindow.setPlotValue(value, signalName, inkColor);
        }

        /**
         * Advances every open window by one step while holding the table's monitor, the same one
         * closeAllWindows takes.
         */
        public static void plotNewValuesInAllWindows() {
            synchronized (_PLOT_WINDOWS) {
                for (Enumeration windows = _PLOT_WINDOWS.elements();
                     windows.hasMoreElements(); ) {
                    PlotWindow window = (PlotWindow)windows.nextElement();
                    window.plotNewValues();
                }
            }
        }
        
        /**
         * Each close also removes its window from this table through disposePlotWindow.
         */
        public static void closeAllWindows() {
        	synchronized (_PLOT_WINDOWS) {
        		for (Enumeration windows = _PLOT_WINDOWS.elements(); windows.hasMoreElements();) {
        			PlotWindow window = (PlotWindow)windows.nextElement();
        			window.close();
        		}
        	}
        }

        /**
         * The window's name is the key it was stored under in definePlotValue.
         */
        private static void disposePlotWindow(PlotWindow w) {
            _PLOT_WINDOWS.remove(w._name);
        }

        /**
         * Light gray used for the horizontal grid lines and for the long middle part of each time
         * line.
         */
        private static final Color _TICK_MARK_LINE_COLOR = new Color(244, 244, 244);

        /**
         * Static, so shared by all windows; drawVerticalLabels rewrites it on each full redraw as
         * the widest value label plus 20 px and copies it at once into that window's own
         * _upperLeftCorner.x.
         */
        private static int _LEFT_MARGIN = 20;
        /**
         * Pixels between the plot area's right edge and the canvas's right edge; layoutContents
         * subtracts it from the canvas width.
         */
        private static final int _RIGHT_MARGIN = 30;

        /**
         * Space left below the plot area, where drawTimeLine writes the step numbers.
         */
        private static final int _INFO_PANEL_HEIGHT = 30;

        /**
         * Added to the plot bottom in scrollPlot so the copied strip also carries the time labels
         * under the plot.
         */
        private static final int _LABEL_TEXT_HEIGHT = 30;

        // Plot scale constants
        private static final int _PIXELS_PER_VALUE = 2;

        /**
         * Smallest pixel gap wanted between horizontal grid lines; layoutContents divides the plot
         * height by it, so a 90 px tall plot asks for 6 steps.
         */
        private static final int _VERTICAL_TICK_SPACING = 15;

        // Maximum number of values in the buffer
        private static final int _BUFFER_SIZE = 50000;

        // Window name
        private String _name;

        // Signal buffers
        private Hashtable _plotBuffers;

        /**
         * Does all drawing and the drag scrolling, and is also the monitor on which setPlotValue
         * waits while a drag is in progress.
         */
        private Canvas _plotCanvas;
        /**
         * Its value is the time at the view's right edge (_maxTime), and its maximum is kept at
         * _plotTime plus the visible amount.
         */
        private Scrollbar _plotScrollbar;
        private PopupMenu _contextMenu;

        // Plot range
        private double _minValue;
        private double _maxValue;

        /**
         * Time at the left edge of the view, kept at _maxTime minus the plot width in steps. All
         * three times are volatile because the drag-scroll thread reads and changes them alongside
         * the event thread.
         */
        private volatile int _minTime;
        /**
         * Time at the right edge of the view; equal to _plotTime while following live data,
         * smaller after scrolling back.
         */
        private volatile int _maxTime;
        /**
         * Newest step reached by plotNewValues; setPlotValue stores values one step beyond it.
         */
        private volatile int _plotTime;

        /**
         * Builds the components but does not show the window; it becomes visible, sized and
         * centered, on the first plotNewValues.
         */
        public PlotWindow(String name, double min, double max) {
            // Correct inverted min and max values
            if (min > max) {
                double tmp = min;
                min = max;
                max = tmp;
            }

            _name = name;
            _plotBuffers = new Hashtable();

            // The canvas and menu keep a reference to this window and read its fields directly.
            _plotCanvas = new Canvas(this);
            _plotScrollbar = createPlotScrollbar();
            _contextMenu = new ContextMenu(this);

            _minValue = min;
            _maxValue = max;

            _minTime = 0;
            _maxTime = 0;
            _plotTime = 0;

            String[] args = { name };
            setTitle(rsc.str("91", args));

            addAndArrangeComponents();

            addWindowListener(this);
        }

        //-------------------------------
        // Local public methods
        //-------------------------------

        public void setPlotValue(double value, String signalName, Color inkColor) {
            // Blocks while a mouse drag is scrolling, so no value is written and the range is not
            // changed while the scroll thread moves the view.
            waitWhileScrolling();

            // May widen the range and redraw everything before the value is stored.
            ensureValueWithinRange(value);

            Buffer plotBuffer = (Buffer)_plotBuffers.get(signalName);
            if (plotBuffer == null) {
                // A buffer is created on a signal's first value; buffers are written only when
                // their signal gets a value, so a signal that skips a step keeps whatever that
                // ring slot held, zero before the first wrap.
                plotBuffer = new Buffer(_BUFFER_SIZE);
                _plotBuffers.put(signalName, plotBuffer);
            }
            // The color is set on every call, so the last color given for a signal is used for all
            // of its drawn history.
            plotBuffer.setInkColor(inkColor);
            // Stores for the coming step; plotNewValues then increments _plotTime so this becomes
            // the newest point drawn. Example: at _plotTime 4 the value goes to time 5 and appears
            // after the next plotNewValues.
            plotBuffer.setValueAtTime(_plotTime + 1, value);
        }

        /**
         * Waits on the canvas monitor until mouseReleased clears the flag and calls notifyAll; an
         * interrupt only re-checks the flag and keeps waiting.
         */
        private void waitWhileScrolling() {
            synchronized (_plotCanvas) {
                while (_plotCanvas.isScrolling()) {
                    try {
                        _plotCanvas.wait();
                    }
                    catch (InterruptedException e) {
                    }
                }
            }
        }

        public void plotNewValues() {
            ensureWindowIsShowing();

            // Synchronize immediately, if we paused running simulation with
            // the range bar
            if (_plotTime != _maxTime) {
                // After a drag left the view behind, its right edge is put back on the newest
                // step, so the one-step scroll below continues from the live position rather than
                // the dragged one.
                setMaxTime(_plotTime);
                _plotCanvas.repaint();
            }

            // Increase time
            _plotTime++;

            // Advances the view by exactly one step. The scrollbar's value is the time at the
            // view's right edge, and it stops a visible amount short of the maximum, so the
            // maximum is raised first to let the thumb reach the new step.
            _plotScrollbar.setMaximum(_plotTime + _plotScrollbar.getVisibleAmount());
            // Moves both view edges one step later and draws only the newest segment at the right
            // edge.
            _plotCanvas.scrollPlot(1);
        }

        private void setMinTime(int time) {
            _minTime = time;
        }

        /**
         * Setting the value of an AWT Scrollbar does not fire an AdjustmentEvent, so moving the
         * thumb here does not loop back into gotoTime.
         */
        private void setMaxTime(int time) {
            _maxTime = time;
            _plotScrollbar.setValue(time);
        }

        private void setPlotTime(int time) {
            _plotTime = time;
        }

        // Sets the range of plot y axis.
        public void setRange(double min, double max) {
            // Takes min and max as given, without the swap the constructor does. Labels hold pixel
            // positions computed from the range, so the layout is rebuilt before the redraw.
            _minValue = min;
            _maxValue = max;

            layoutContents();
            drawContents();
        }

        /**
         * Jumps the view so its right edge is at the given time, clamped to 0.._plotTime; called
         * from the scrollbar and from the go-to-time dialog. Example: with _plotTime 300, a
         * request for 500 shows times up to 300.
         */
        public void gotoTime(int time) {
            // Correct time if it is out of range
            if (time < 0)
                time = 0;
            else if (time > _plotTime)
                time = _plotTime;

            setMaxTime(time);
            // The left edge lies as many steps back as fit in the plot width, e.g. 275 px at 2 px
            // per step gives time - 137; it is negative near the start, and such times are drawn
            // on the plot bottom.
            _minTime = time - (_lowerRightCorner.x - _upperLeftCorner.x) / _PIXELS_PER_VALUE;

            // This draws through the frame's own Graphics, then asks the canvas to repaint, whose
            // paint lays out and redraws the view again.
            Graphics plotGraphics = getGraphics();

            if (plotGraphics != null)
                plotGraphics.setFont(LABEL_FONT);

            clear(plotGraphics);
            drawPlots(plotGraphics, _minTime, _maxTime);

            plotGraphics.dispose();

            _plotCanvas.repaint();
        }

        /**
         * Writes a tab-separated text file: a header line, a blank line, a line of signal names,
         * then one row per stored step with each signal's value. Write errors propagate to
         * exportAction, and the writer is closed in every case.
         */
        private void dumpData(File f) throws IOException {
            final String delim = "\t";
            BufferedWriter w = null;

            try {
                w = new BufferedWriter(new FileWriter(f));

                // Write header
                w.write(rsc.str("77", new Object[] { new Date() }));
                w.newLine();
                w.newLine();

                // Write signal names
                for (Enumeration signalNames = _plotBuffers.keys(); signalNames.hasMoreElements(); ) {
                    // Names come from the signal table's keys, and each data row walks the same
                    // table's values.
                    w.write((String)signalNames.nextElement());
                    w.write(delim);
                }
                w.newLine();


                // Rows start at time 1. Once the ring has wrapped, the start moves forward by the
                // overwritten amount, and each time is taken modulo the buffer size. Example:
                // _plotTime = 10 writes rows for times 1..10.
                int time = 1;
                if (_plotTime >= _BUFFER_SIZE)
                    time += (_plotTime - _BUFFER_SIZE) % _BUFFER_SIZE;

                // At most one buffer's worth of rows exists, since older steps have been
                // overwritten.
                int dataCount = Math.min(_plotTime, _BUFFER_SIZE);

                // Example with _plotTime 50003: rows start at time 4 and read slots 4..49999, then
                // the modulo wraps 50000 to 0 and the last rows read slots 0..3, so the wrapped
                // part comes last.
                for (int i = 0; i < dataCount; i++, time++) {
                    // Circulate if too much data
                    time = time % _BUFFER_SIZE;

                    for (Enumeration buffers = _plotBuffers.elements(); buffers.hasMoreElements(); ) {
                        Buffer buffer = (Buffer)buffers.nextElement();
                        w.write(Double.toString(buffer.getValueAtTime(time)));
                        w.write(delim);
                    }
                    w.newLine();
                }
            }
            finally {
                try {
                    // Errors from close are ignored so they do not replace an exception thrown
                    // from the try block.
                    if (w != null)
                        w.close();
                }
                catch (IOException e) {}
            }
        }

        public double getMinValue() {
            return _minValue;
        }

        public double getMaxValue() {
            return _maxValue;
        }

        /**
         * Rewinds all times to 0 and redraws; the buffers keep their old values, which new steps
         * overwrite.
         */
        private void resetPlot() {
            setMaxTime(0);
            setPlotTime(0);

            layoutContents();
            drawContents();
        }

        /**
         * These four helpers forward to the canvas, which does all layout and drawing.
         */
        private void clear(Graphics g) {
            _plotCanvas.clear(g);   
        }

        private void drawPlots(Graphics g, int startTime, int stopTime) {
            _plotCanvas.drawPlots(g, startTime, stopTime);
        }

        private void layoutContents() {
            _plotCanvas.layoutContents();
        }

        private void drawContents() {
            _plotCanvas.drawContents();
        }

        //-------------------------------
        // Local private methods
        //-------------------------------

        private void checkRange(double min, double max) {
            if (min > max)
                throw new IllegalArgumentException("min > max : " +
                                                   "[min=" + min +
                                                   ", max=" + max + "]");
        }

        /**
         * Pushes the range a quarter of the current span past an out-of-range value, moving only
         * the side the value crossed. Example: range 0..100 with value 130 gives delta 25 and
         * range 0..155; value -10 gives -35..100.
         */
        private void ensureValueWithinRange(double value) {
            if (value < _minValue) {
                double delta = 0.25 * (_maxValue - _minValue);
                setRange(value - delta, _maxValue);
            }
            else if (value > _maxValue) {
                double delta = 0.25 * (_maxValue - _minValue);
                setRange(_minValue, value + delta);
            }
        }

        /**
         * A window already showing keeps its size and place; a hidden one is given 450 by 200 px
         * and centered before it is shown.
         */
        private void ensureWindowIsShowing() {
            if (! isShowing()) {
                setSize(450, 200);
                moveToCenterOfScreen();
                show();
            }
        }

        /**
         * Centers using the size just set by ensureWindowIsShowing.
         */
        private void moveToCenterOfScreen() {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension mySize = getSize();

            int x = (screenSize.width - mySize.width) / 2;
            int y = (screenSize.height - mySize.height) / 2;

            this.setLocation(x, y);
        }

        /**
         * Puts the dialog's center on this window's center using the dialog's current size;
         * callers call it before pack.
         */
        private void centerDialogOnPlotWindow(Dialog d) {
            Point myLoc = getLocation();
            Dimension mySize = getSize();
            Dimension dialogSize = d.getSize();

            int x = myLoc.x + (mySize.width - dialogSize.width) / 2;
            int y = myLoc.y + (mySize.height - dialogSize.height) / 2;

            d.setLocation(x, y);
        }

        /**
         * The popup menu is added to the canvas so that mousePressed can show it over the canvas.
         */
        private void addAndArrangeComponents() {
            // Add context menu
            _plotCanvas.add(_contextMenu);

            // Add plot area and scrollbar (local)
            setLayout(new BorderLayout());
            this.add(_plotCanvas, BorderLayout.CENTER);
            this.add(_plotScrollbar, BorderLayout.SOUTH);
        }

        /**
         * Starts with AWT's default range; resizePlot and plotNewValues set the real values later,
         * and this window handles its events.
         */
        private Scrollbar createPlotScrollbar() {
            Scrollbar scrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
            scrollbar.addAdjustmentListener(this);
            return scrollbar;
        }

        /* Implementation of AdjustmentListener interface. */

        public void adjustmentValueChanged(AdjustmentEvent evt) {
            // Any thumb move, whether a drag or a click on an arrow or the track, jumps the view
            // so its right edge is at the new value.
            gotoTime(evt.getValue());
        }

        /* Implementation of WindowListener interface. */

        public void windowClosing(WindowEvent evt) {
                // Closing from the title bar discards the window and all its data.
                close();
        }

        public void windowOpened(WindowEvent evt) {
        }

        public void windowClosed(WindowEvent evt) {
        }

        public void windowIconified(WindowEvent evt) {
        }

        public void windowDeiconified(WindowEvent evt) {
                }

        public void windowActivated(WindowEvent evt) {
        }

        public void windowDeactivated(WindowEvent evt) {
        }

        /**
         * Order: reset and clear the data, hide and release the native window, then drop it from
         * the registry so the next value for this name creates a new window with the range given
         * then.
         */
        private void close() {
            resetPlot();
            _plotBuffers.clear();

            setVisible(false);
            dispose();

            PlotWindow.disposePlotWindow(this);
        }
        
        /**
         * Corners of the plot area in canvas pixels. The upper y stays 20; the upper x is
         * rewritten from the left margin whenever labels are drawn, and the lower corner follows
         * the canvas size in layoutContents.
         */
        private Point _upperLeftCorner = new Point(75, 20);
        private Point _lowerRightCorner = new Point(350, 110);

        /**
         * Maps the minimum to the bottom edge and the maximum to the top edge linearly. Example:
         * top 20, bottom 110, range 0..100, value 25: ratio 0.25, 110 + (int)(0.25 * -90) = 110 -
         * 22 = 88. Values outside the range land outside the plot area.
         */
        private int valueToPixelCoordinate(double val) {
        	int top = _upperLeftCorner.y;
        	int bottom = _lowerRightCorner.y;

        	double valRatio = (val - _minValue) / (_maxValue - _minValue);
        	return bottom + (int)(valRatio * (top - bottom));
        }        

        /*------------ Inner classes --------------*/

        // Plot display area (canvas)
        static class Canvas extends java.awt.Canvas
            implements ComponentListener, MouseListener, MouseMotionListener {

                /**
                 * Value labels from largest to smallest, each with its pixel y; rebuilt by
                 * layoutContents, they also give the rows of the horizontal grid lines in
                 * drawPlots.
                 */
                private VLabel[] _verticalLabels;

                /**
                 * True from a non-popup mouse press until release; the scroll thread loops on it
                 * and setPlotValue waits on it.
                 */
                volatile boolean _scrolling;
                /**
                 * x where the drag started; the drag distance is always measured from here, not
                 * from the previous event.
                 */
                private int _mousePressedX;

                /**
                 * Signed steps per scroll tick wanted by the current drag, in -10..10; written by
                 * mouseDragged, read by the scroll thread.
                 */
                volatile int _deltaTime;

                private final PlotWindow plotWindow;
                
                public Canvas(PlotWindow window) {
                	plotWindow = window;
                    setBackground(Color.white);
                    installListeners();
                }

                /**
                 * Synchronized on the canvas, the same monitor that waitWhileScrolling holds while
                 * checking it.
                 */
                synchronized boolean isScrolling() {
                    return _scrolling;
                }

                private void installListeners() {
                    addComponentListener(this);
                    addMouseListener(this);
                    addMouseMotionListener(this);
                }

                // Adjust the layout and plot screen graphics
                private synchronized void resizePlot(int w, int h) {
                    // layoutContents reads the canvas size itself and recomputes the corners and
                    // _minTime for the new width.
                    layoutContents();

                    // A page click on the scrollbar moves by one visible screen of time.
                    // The maximum moves with it, so the thumb still reaches the newest step.
                    int visibleTimeRange = plotWindow._maxTime - plotWindow._minTime;
                    // Example: 275 px plot, _maxTime 500, _plotTime 600: visible 137, value 500,
                    // maximum 737; the thumb's largest value is 737 - 137 = 600, the newest step.
                    plotWindow._plotScrollbar.setValues(plotWindow._maxTime, visibleTimeRange, 0, plotWindow._plotTime + visibleTimeRange);
                    plotWindow._plotScrollbar.setBlockIncrement(visibleTimeRange);
                    
                    this.repaint();
                }

                // Scrolls the plot by dt time steps
                public synchronized void scrollPlot(int dt) {
                    // Zero steps leaves the view and the pixels unchanged; the scroll thread calls
                    // this with 0 whenever the mouse has not moved.
                    if (dt == 0)
                        return;

                    // Both edges move together, keeping the visible width, and setMaxTime moves
                    // the scrollbar thumb as well.
                    plotWindow._minTime += dt;
                    plotWindow.setMaxTime(plotWindow._maxTime + dt);

                    // Example: dt 1 gives dx 2, so the area is copied 2 px left and
                    // drawPlots(_maxTime - 1, _maxTime) draws one new segment ending at the right
                    // edge.
                    int dx = _PIXELS_PER_VALUE * dt;

                    int x1 = plotWindow._upperLeftCorner.x;
                    int y1 = plotWindow._upperLeftCorner.y;
                    int x2 = plotWindow._lowerRightCorner.x;
                    // The bottom of the copied strip reaches below the plot so the time labels
                    // move with the data.
                    int y2 = plotWindow._lowerRightCorner.y + _LABEL_TEXT_HEIGHT;

                    Graphics plotGraphics = this.getGraphics();

                    if (plotGraphics != null) {
                        plotGraphics.setFont(LABEL_FONT);
                    }

                    // getGraphics returns null while the canvas is not displayable; only the times
                    // change then, and the next paint draws them.
                    if (plotGraphics != null) {
                        // Move the data to the left
                        if (dt > 0) {
                            // 20 px past the right edge so time labels centered near the edge move
                            // too.
                            int w = x2 - x1 + 20;
                            int h = y2 - y1;

                            // Shift data to the left
                            plotGraphics.copyArea(x1 + dx, y1, w, h, -dx, 0);

                            // Draw new data
                            drawPlots(plotGraphics, plotWindow._maxTime - dt, plotWindow._maxTime);
                        }
                        else {
                            // For negative dt, dx is negative and -dx is the shift to the right in
                            // pixels; the copied strip starts 10 px left of the plot area and is
                            // 10 px wider.
                            int tmpX = x1 - 10;
                            int w = x2 - x1 + dx;
                            int h = y2 - y1;
                            int tmpW = w + 10;

                            // Shift data to the right
                            plotGraphics.copyArea(tmpX, y1, tmpW, h, -dx, 0);
 
                            // Clear the left region.
                            plotGraphics.setColor(Color.white);
                            plotGraphics.fillRect(tmpX, y1, -dx, h);

                            // Draw new data
                            drawPlots(plotGraphics, plotWindow._minTime, plotWindow._minTime - dt);
                        }
                        plotGraphics.dispose();
                    }
                }

                /**
                 * Turns drag distance into a signed step count: one step plus one per 10 px,
                 * capped at 10 and at the distance to the end of the data. Example: 35 px right
                 * gives 35/10 + 1 = 4; 35 px left gives -3 - 1 = -4, since integer division
                 * truncates toward zero; with the view already at _plotTime a right drag gives 0.
                 */
                private int calculateScrollTime(int basePos, int currentPos) {
                    // Calculate the difference in x coordinates
                    int dx = currentPos - basePos;

                    // Cap time to a constant
                    if (dx == 0)
                        return 0;
                    else if (dx > 0) {
                        // Left
                        int dt = Math.min(dx / 10 + 1, plotWindow._plotTime - plotWindow._maxTime);
                        return Math.min(dt, 10);
                    }
                    else {
                        // Right
                        int dt = Math.max(dx / 10 - 1, -plotWindow._maxTime);
                        return Math.max(dt, -10);
                    }
                }

                // Returns a descending list of double valued ticks (i.e. labels)
                private double[] getSegmentInterval(double min, double max, int steps) {
                    // No ticks when the plot is shorter than one tick spacing.
                    if (steps <= 0) {
                        return new double[0];
                    }

                    // Find a suitable tick interval
                    double n = Math.log((max - min) / steps) / Math.log(10);
                    int nInt = (int)n;
                    double nFract = n - nInt;
 
                    // Scales a power of ten by 0.1, 0.5, 1, 2, 5 or 10 by where nFract falls; a
                    // value exactly on a bound such as 0.15 matches no test and gets 10. Example:
                    // 0..100 over 6 steps is 16.67 per step, n ≈ 1.22, interval 20; 0..1 over 6
                    // steps gives n ≈ -0.78, nInt 0, interval 0.1.
                    double interval = Math.pow(10, nInt);
                    if (-1 < nFract && nFract < -0.45)
                        interval *= 0.1;
                    else if (-0.45 < nFract && nFract < -0.15)
                        interval *= 0.5;
                    else if (-0.15 < nFract && nFract < 0.15)
                        interval *= 1.0;
                    else if (0.15 < nFract && nFract < 0.45)
                        interval *= 2.0;
                    else if (0.45 < nFract && nFract < 0.85)
                        interval *= 5.0;
                    else
                        interval *= 10.0;

                    // Find the first tick at or above the minimum
                    double tick = Math.ceil(min / interval) * interval;

                    // Collect the tick marks on the scale
                    Vector ticks = new Vector();
                    // Example: interval 20 over 0..100 collects 0, 20, ..., 100; a minimum of -30
                    // starts at ceil(-1.5) * 20 = -20.
                    while (tick <= max) {
                        ticks.addElement(new Double(tick));
                        tick += interval;
                    }

                    // Convert from list of doubles to array
                    double[] ticksArray = new double[ticks.size()];
                    // Reverses into the array so index 0 holds the largest value, the top label.
                    for (int i = ticks.size() - 1, count = 0; i >= 0; i--, count++) {
                        Double tickVal = (Double)ticks.elementAt(i);
                        ticksArray[count] = tickVal.doubleValue();
                    }

                    return ticksArray;
                }

                /**
                 * Recomputes the corners from the canvas size and _minTime from _maxTime, then
                 * rebuilds the labels. It uses _upperLeftCorner.x as the last drawVerticalLabels
                 * left it, so a margin change from new labels takes effect at the next layout.
                 */
                private synchronized void layoutContents() {
                    // Calculate dimensions
                    Dimension size = getSize();

                    plotWindow._lowerRightCorner.x = size.width - _RIGHT_MARGIN;
                    plotWindow._lowerRightCorner.y = size.height - _INFO_PANEL_HEIGHT;
                    plotWindow._minTime = plotWindow._maxTime - (plotWindow._lowerRightCorner.x - plotWindow._upperLeftCorner.x) / _PIXELS_PER_VALUE;

                    // Number of lines along y axis
                    int steps = (plotWindow._lowerRightCorner.y - plotWindow._upperLeftCorner.y) / _VERTICAL_TICK_SPACING;

                    // Vertical labels
                    double[] intervals = getSegmentInterval(plotWindow._minValue, plotWindow._maxValue, steps);
                    // Labels are built through the window's inner class, so each takes its y from
                    // the range and corners set just above.
                    _verticalLabels = new VLabel[intervals.length];
                    for (int j = 0; j < intervals.length; j++) {
                        // Create labels in the window aligned grid
                        _verticalLabels[j] = plotWindow.new VLabel(intervals[j]);
                    }
                }

                /**
                 * Full redraw through the canvas's own Graphics; labels are drawn before the plots
                 * because drawVerticalLabels sets the left edge that drawPlots starts from.
                 */
                private synchronized void drawContents() {
                    Graphics plotGraphics = this.getGraphics();

                    if (plotGraphics != null) {
                        plotGraphics.setFont(LABEL_FONT);

                        clear(plotGraphics);
                        drawVerticalLabels(plotGraphics);
                        drawPlots(plotGraphics, plotWindow._minTime, plotWindow._maxTime);

                        plotGraphics.dispose();
                    }
                }

                /**
                 * Fills the whole canvas, margins and labels included, with the background and
                 * restores the caller's color.
                 */
                private void clear(Graphics g) {
                    Color oldColor = g.getColor();
                    g.setColor(getBackground());
                    Dimension size = getSize();
                    g.fillRect(0, 0, size.width, size.height);
                    g.setColor(oldColor);
                }

                /**
                 * Widest label text in the current font plus 20 px, giving 10 px between the text
                 * and the plot and at least 10 px before the widest text; with no labels the
                 * margin is 20.
                 */
                private int calculateLeftMargin(VLabel[] labels, Graphics g) {
                    int margin = 0;
                    FontMetrics fm = g.getFontMetrics();
                    for (int i = 0; i < labels.length; i++) {
                        int labelWidth = fm.stringWidth(labels[i].text);
                        if (margin < labelWidth) {
                            margin = labelWidth;
                        }
                    }
                    return margin + 20;
                }

                private void drawVerticalLabels(Graphics g) {
                    FontMetrics fm = g.getFontMetrics();

                    _LEFT_MARGIN = calculateLeftMargin(_verticalLabels, g);

                    plotWindow._upperLeftCorner.x = _LEFT_MARGIN;
                    final int left = _LEFT_MARGIN - 10;

                    for (int j = 0; j < _verticalLabels.length; j++) {
                        String label = _verticalLabels[j].text;
                        int labelWidth = fm.stringWidth(label);
                        // Right-aligns each label 10 px left of the plot; the y offset centers the
                        // text's ascent on its grid line.
                        int labelX = left - labelWidth;
                        int labelY = _verticalLabels[j].yPos + fm.getAscent() / 2 - 1;
                        g.drawString(label, labelX, labelY);
                    }
                }

                /**
                 * Vertical marker for time t, placed back from the right edge at 2 px per step;
                 * e.g. _maxTime 500 and t 450 put it 100 px left of the right edge. Only times of
                 * 0 or more get a number.
                 */
                private void drawTimeLine(Graphics g, int t) {
                    Color oldColor = g.getColor();

                    final int y1 = plotWindow._upperLeftCorner.y;
                    final int y2 = plotWindow._lowerRightCorner.y;
                    final int x = plotWindow._lowerRightCorner.x - _PIXELS_PER_VALUE * (plotWindow._maxTime - t);

                    /* Draw the time major tick */
                    g.setColor(Color.black);
                    // Short black ticks touch the top and bottom borders, with the light line
                    // between them kept 5 px clear of both.
                    g.drawLine(x, y1, x, y1 + 4);

                    g.setColor(_TICK_MARK_LINE_COLOR);
                    g.drawLine(x, y1 + 5, x, y2 - 5);

                    g.setColor(Color.black);
                    g.drawLine(x, y2, x, y2 - 4);

                    /* Draw the time numeric label */
                    if (t >= 0) {
                        FontMetrics fm = g.getFontMetrics();

                        String label = Integer.toString(t);
                        int labelWidth = fm.stringWidth(label);
                        int labelHeight = fm.getAscent();

                        int labelX = x - labelWidth / 2;
                        int labelY = y2 + labelHeight;

                        g.drawString(label, labelX, labelY);
                    }

                    g.setColor(oldColor);
                }

                /**
                 * Draws times startTime..stopTime inclusive, which is stopTime - startTime
                 * segments, beginning at the x that startTime has relative to _minTime. Time lines
                 * come first, then grid lines and borders over the same span, then each signal's
                 * polyline on top.
                 */
                private synchronized void drawPlots(Graphics g, int startTime, int stopTime) {
                    final Color oldColor = g.getColor();

                    int dt = stopTime - startTime;
                    final int dx = _PIXELS_PER_VALUE;
                    int x0 = plotWindow._upperLeftCorner.x + dx * (startTime - plotWindow._minTime);

                    int width = dx * dt + 1;

                    for (int i = 0, time = startTime; i <= dt; i++, time++) {
                        // Every multiple of 50 gets a time line, negative ones included;
                        // drawTimeLine skips the number for those.
                        if (time % 50 == 0)
                            drawTimeLine(g, time);
                    }

                    // Lays out on demand when drawing is reached before any layout has built the
                    // labels.
                    if (_verticalLabels == null) {
                        layoutContents();
                    }

                    // Draw the horizontal grid lines
                    g.setColor(_TICK_MARK_LINE_COLOR);
                    for (int j = 0; j < _verticalLabels.length; j++) {
                        int yLabel = _verticalLabels[j].yPos;
                        g.drawLine(x0, yLabel, x0 + width, yLabel);
                    }

                    g.setColor(Color.black);
                    g.drawLine(x0, plotWindow._upperLeftCorner.y, x0 + width, plotWindow._upperLeftCorner.y);
                    g.drawLine(x0, plotWindow._lowerRightCorner.y, x0 + width, plotWindow._lowerRightCorner.y);

                    // Draw the plot
                    for (Enumeration plotBuffers = plotWindow._plotBuffers.elements();
                    plotBuffers.hasMoreElements(); ) {
                        Buffer plotBuffer = (Buffer)plotBuffers.nextElement();
                        g.setColor(plotBuffer.getInkColor());

                        int time = startTime;
                        double val = plotBuffer.getValueAtTime(time);
                        int y = plotWindow.valueToPixelCoordinate(val);

                        // Times at or below zero are drawn on the bottom edge, whatever
                        // getValueAtTime returns for them.
                        if (time <= 0)
                            y = plotWindow._lowerRightCorner.y;

                        int prevX = x0;
                        int prevY = y;

                        for (int k = 0; k < dt; k++) {
                            time += 1;
                            val = plotBuffer.getValueAtTime(time);
                            int y1 = plotWindow.valueToPixelCoordinate(val);

                            // Compute the y offset in the screen space
                            if (time <= 0)
                                y1 = plotWindow._lowerRightCorner.y;

                            // Draw line to next point
                            g.drawLine(prevX, prevY, prevX + dx, y1);

                            prevX += dx;
                            prevY = y1;
                        }
                    }

                    g.setColor(oldColor);
                }

                /* Implementation of the Canvas interface. */

                public void paint(Graphics g) {
                    // This is very handy when the component is repainted from
                    // the operating system.
                    layoutContents();
                    drawContents();
                }

                /**
                 * Overridden so AWT's default update does not clear the canvas before paint; the
                 * redraw clears it itself.
                 */
                public void update(Graphics g) {
                    paint(g);
                }

                /* Implementation of the ComponentListener interface. */

                public void componentResized(ComponentEvent evt) {
                    // The canvas's own new bounds; resizePlot lays out again and resets the
                    // scrollbar.
                    Rectangle bounds = evt.getComponent().getBounds();
                    resizePlot(bounds.width, bounds.height);
                }

                public void componentMoved(ComponentEvent evt) {
                }

                public void componentShown(ComponentEvent evt) {
                }

                public void componentHidden(ComponentEvent evt) {
                }

                /* Implementation of the MouseListener interface. */

                public void mousePressed(MouseEvent evt) {
                    // Presses that Utils.isPopupTrigger accepts only open the menu and start no
                    // scrolling.
                    if (Utils.isPopupTrigger(evt)) {
                        plotWindow._contextMenu.show(this, evt.getX(), evt.getY());
                    }
                    else {
                        // Any other press - scroll
                        _scrolling = true;
                        _mousePressedX = evt.getX();
                        _deltaTime = 0;

                        // Scroll the plot in the background thread
                        Runnable plotScroller = new Runnable() {
                            // Runs until mouseReleased clears _scrolling. It polls _deltaTime,
                            // which mouseDragged keeps updating, keeps each step within time
                            // 0.._plotTime as the view moves, and sleeps (10 - |dt|) * 10 ms
                            // between steps: 100 ms when the mouse has not moved or the view has
                            // reached an end, 60 ms at dt = 4, and no pause at the cap of 10.
                            public void run() {
                                while (_scrolling) {
                                    int dt = Math.max(Math.min(_deltaTime, plotWindow._plotTime - plotWindow._maxTime), -plotWindow._maxTime);
                                    scrollPlot(dt);
                                    int absDt = Math.abs(dt);
                                    if (absDt != 10) {
                                        try {
                                            int delay = (10 - absDt) * 10;
                                            Thread.sleep(Math.max(0, delay));
                                        }
                                        catch (InterruptedException e) {}
                                    }
                                }
                            }
                        };

                        // Each non-popup press starts its own scroller thread, which ends once
                        // mouseReleased clears _scrolling.
                        Thread t = new Thread(plotScroller, "plot-scroller");
                        t.start();
                    }
                }

                /**
                 * Clearing the flag under the canvas monitor and notifying wakes any setPlotValue
                 * blocked in waitWhileScrolling; repaint then redraws the whole view.
                 */
                public void mouseReleased(MouseEvent evt) {
                    synchronized (this) {
                        _scrolling = false;
                        this.notifyAll();
                    }

                    repaint();
                }

                public void mouseClicked(MouseEvent evt) {
                }

                public void mouseEntered(MouseEvent evt) {
                }

                public void mouseExited(MouseEvent evt) {
                }

                /* Implementation of the MouseMotionListener interface. */

                public void mouseDragged(MouseEvent evt) {
                    // Only updates the wanted speed; the scroller thread does the moving.
                    _deltaTime = calculateScrollTime(_mousePressedX, evt.getX());
                }

                public void mouseMoved(MouseEvent evt) {
                }
        }


        // Label for the vertical axis
        private class VLabel {
            /**
             * Pixel y of the label's grid line, fixed at construction from the range and corners
             * of that moment.
             */
            final int yPos;
            final String text;

            public VLabel(double val) {
                this.yPos = valueToPixelCoordinate(val);
                // Formatted by Utils.formatNum; its width feeds the left margin.
                this.text = Utils.formatNum(val);
            }
        }



        // Circular buffer for an individual signal

        private class Buffer {
            private int _size;
            /**
             * One slot per step; time t lives in slot t % size, so writing step t replaces step t
             * - size. Example: size 50000, step 50001 overwrites step 1 in slot 1.
             */
            private double[] _values;
            private Color _inkColor;

            public Buffer(int size) {
                // setPlotValue sets a color right after creating a buffer, replacing this default.
                this(size, _DEFAULT_INK_COLOR);
            }

            public Buffer(int size, Color inkColor) {
                _size = size;
                _values = new double[size];
                _inkColor = inkColor;
            }

            /**
             * Negative times read as 0; times past the size read the slot shared with the later
             * step.
             */
            public double getValueAtTime(int t) {
                if (t < 0)
                    return 0; // return 0 instead of throwing ArrayIndexOutOfBounds
                else
                    return _values[getIndexOfValueAtTime(t)];
            }

            public void setValueAtTime(int t, double value) {
                _values[getIndexOfValueAtTime(t)] = value;
            }

            public Color getInkColor() {
                return _inkColor;
            }

            public void setInkColor(Color color) {
                _inkColor = color;
            }

            /**
             * Expects t of 0 or more; setValueAtTime has no negative guard of its own.
             */
            private int getIndexOfValueAtTime(int t) {
                return t % _size;
            }
        }


        /**
         * Default ink for the one-argument Buffer constructor.
         */
        private static final Color _DEFAULT_INK_COLOR = Color.red;



        /* Contextual popup menu. */

        private static class ContextMenu extends PopupMenu
            implements ActionListener {

            private final PlotWindow plotWindow;
                
        	/**
        	 * Each item's action command is the name of a no-argument method below, which
        	 * actionPerformed calls by reflection; a method renamed without its command leaves the
        	 * item printing a stack trace.
        	 */
        	public ContextMenu(PlotWindow window) {
            	plotWindow = window;
                addMenuItem(rsc.str("83"), "setRangeAction");
                addMenuItem(rsc.str("84"), "gotoTimeAction");
                
                // Export, which writes a local file, is offered only when no security manager is
                // installed.
                if (hasNoSecurityManager())
                	addMenuItem(rsc.str("85"), "exportAction");
                
                addMenuItem(rsc.str("86"), "resetAction");
            }

            private void addMenuItem(String text, String menuAction) {
                MenuItem mi = new MenuItem(text);
                mi.setActionCommand(menuAction);
                mi.addActionListener(this);
                this.add(mi);
            }
            
            private boolean hasNoSecurityManager() {
	            return System.getSecurityManager() == null;
            }

            private void setRangeAction() {
                // The dialog starts with the current range.
                SetRangeDialog d = new SetRangeDialog(plotWindow._minValue, plotWindow._maxValue);
                plotWindow.centerDialogOnPlotWindow(d);
                d.pack();

                // A minimum that is not below the maximum leaves the range as it was.
                int option = d.showDialog();
                if (option == InputDialog.OK_OPTION && d.getMinimum() < d.getMaximum()) {
                    plotWindow.setRange(d.getMinimum(), d.getMaximum());
                }
            }

            private void gotoTimeAction() {
                GotoTimeDialog d = new GotoTimeDialog();
                plotWindow.centerDialogOnPlotWindow(d);
                d.pack();

                // Non-numeric input reads as 0, and gotoTime clamps anything outside 0.._plotTime.
                int option = d.showDialog();
                if (option == InputDialog.OK_OPTION) {
                    plotWindow.gotoTime(d.getTime());
                }
            }
            
            /**
             * Uses JFileChooser through reflection, so this class has no direct reference to
             * Swing; the chooser is modal with no parent and offers the resource file name as the
             * default.
             */
            private void exportAction() {
            	try {
                    Class fileChooserCls = Class.forName("javax.swing.JFileChooser");
                    Object fileChooser = fileChooserCls.newInstance();
                    // Class objects for the parameter types are cached in the static fields on
                    // first use.
                    Method setFileMethod = fileChooserCls.getMethod("setSelectedFile", fileClass == null ?
                                               (fileClass = PlotWindow.classForName("java.io.File")) : fileClass);
                    setFileMethod.invoke(fileChooser, new File(rsc.str("87")));
                    Method showDialogMethod = fileChooserCls.getMethod("showSaveDialog", componentClass == null ?
                                                    (componentClass = PlotWindow.classForName("java.awt.Component")) : componentClass);
                    // A one-element array passes a single null argument; passing null alone would
                    // be taken as the whole argument array.
                    Integer option = (Integer) showDialogMethod.invoke(fileChooser, new Object[] { null });
                    if (option.intValue() == 0) {  // JFileChooser.APPROVE_OPTION
                    	Method getFileMethod = fileChooserCls.getMethod("getSelectedFile");
                    	File f = (File) getFileMethod.invoke(fileChooser);
                    	// Write errors from dumpData land in the catch below.
                    	plotWindow.dumpData(f);
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    // The user is told as well, in a dialog that shows the error.
                    InputDialog d = new InputDialog(rsc.str("85"));
                    d.addInputField(rsc.str("96"), ex.toString()).setColumns(30);
                    plotWindow.centerDialogOnPlotWindow(d);
                    d.pack();
                    d.showDialog();
                }
            }
            
            private void resetAction() {
                plotWindow.resetPlot();
            }

            /**
             * Looks the command up as a method declared on this class with no parameters; lookup
             * errors and exceptions from the action are only printed.
             */
            public void actionPerformed(ActionEvent evt) {
                String menuAction = evt.getActionCommand();
                try {
                    Method m = this.getClass().getDeclaredMethod(menuAction);
                    m.invoke(this);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Reflected parameter types for exportAction, null until the first export.
         */
        static Class fileClass;
        static Class componentClass;
 
        // Loads a class by name, failing with NoClassDefFoundError
        static Class classForName(String className) {
            try {
                return Class.forName (className);
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError(ex.getMessage());
            }
        }
 
        /* Dialogs for plot editing. */

        private static class SetRangeDialog extends InputDialog {
            private TextField _minField;
            private TextField _maxField;

            /**
             * Both fields start with the current range; the maximum field is added before the
             * minimum.
             */
            public SetRangeDialog(double min, double max) {
                super(rsc.str("78"));

                _maxField = this.addInputField(rsc.str("79"), String.valueOf(max));
                _minField = this.addInputField(rsc.str("80"), String.valueOf(min));
            }

            /**
             * Unparseable text reads as 0.0, e.g. minimum "abc" with maximum "10" gives 0..10,
             * which setRangeAction accepts since 0 < 10.
             */
            public double getMinimum() {
                try {
                    return Double.valueOf(_minField.getText()).doubleValue();
                }
                catch (NumberFormatException ex) {
                    return 0.0;
                }    
            }

            public double getMaximum() {
                try {
                    return Double.valueOf(_maxField.getText()).doubleValue();
                }
                catch (NumberFormatException ex) {
                    return 0.0;
                }
            }
        }

        private static class GotoTimeDialog extends InputDialog {
            /**
             * A field initializer runs after the super constructor, so this field is added once
             * InputDialog's constructor has finished; it starts at "0".
             */
            private TextField _timeField = this.addInputField(rsc.str("82"), "0");

            public GotoTimeDialog() {
                super(rsc.str("81"));
            }

            /**
             * Unparseable text gives 0, the earliest time.
             */
            public int getTime() {
                try {
                    return Integer.parseInt(_timeField.getText());
                }
                catch (NumberFormatException ex) {
                    return 0;
                }
            }
        }
}
