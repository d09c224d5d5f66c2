/*
 * Holds the settings for plotting one attribute: an enabled flag, a min and max range, a window
 * name, a signal name and an ink colour. The constructor and set both assign all six fields at
 * once, and the getters return them as stored.
 */
package bralaRio.plot;

import java.awt.Color;

public final class PlotParameters {
  private boolean _plotterEnabled;
  private double  _min;
  private double  _max;
  private String  _windowName;
  private String  _signalName;
  private Color   _inkColor;

  public PlotParameters(boolean enabled, double min, double max,
                        String windowName, String signalName,
                        Color inkColor) {
    set(enabled, min, max, windowName, signalName, inkColor);
  }

  /**
   * Stores the values exactly as passed, with no check that min is below max or that the names and
   * colour are non-null.
   */
  public void set(boolean enabled, double min, double max,
                  String windowName, String signalName,
                  Color inkColor) {
    _plotterEnabled = enabled;
    _min            = min;
    _max            = max;
    _windowName     = windowName;
    _signalName     = signalName;
    _inkColor       = inkColor;
  }
  
  public boolean isPlotterEnabled() { return _plotterEnabled; }
  public double  getMin          () { return _min; }
  public double  getMax          () { return _max; }
  public String  getWindowName   () { return _windowName; }
  public String  getSignalName   () { return _signalName; }
  public Color   getInkColor     () { return _inkColor; }
}
