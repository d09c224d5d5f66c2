/*
 * An owned window lays out twelve color swatches in a three-column grid and acts as the mouse
 * listener of every swatch. Entering or leaving a swatch toggles its highlight. A click hands that
 * swatch's color to the selection listener, if one is set, and then closes the window. Callers
 * construct it, set a listener, call show(x, y), and close clears all highlights before disposing.
 */
package bralaRio.plot;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * A popup window containing a selection of color swatches
 * suitable for a color chooser pop-up.  You create an instance,
 * then call show(x, y) to pop it up at a screen position, ultimately
 * calling close() to dismiss it.
 *
 */
class ColorPopup
extends Window
implements MouseListener
{

  /**
   * With GridLayout rows set to 0, the row count grows to fit: the twelve swatches give four rows.
   */
  private static final int NUM_COLS = 3;

  /**
   * Field initializers run before the constructor body, so the swatches and their listener
   * registration exist before layoutContents adds them.
   */
  private final ColorSwatch[] colorSwatches = {
    createColorSwatch(Color.red),
    createColorSwatch(Color.green),
    createColorSwatch(Color.blue),
    createColorSwatch(Color.cyan),
    createColorSwatch(Color.magenta),
    createColorSwatch(Color.yellow),
    createColorSwatch(Color.black),
    createColorSwatch(Color.gray),
    createColorSwatch(Color.orange),
    createColorSwatch(new Color(153, 102, 51)),
    createColorSwatch(new Color(128, 0, 128)),
    createColorSwatch(Color.pink)
  };

  /**
   * Holds one listener; a new call replaces it, and while it is null a click only closes the
   * window.
   */
  private SelectionListener selectionListener;

  public ColorPopup(Window owner) {
    super(owner);
    // A 60x60 window split into 3 columns and 4 rows gives cells 20 pixels wide and 15 tall.
    setSize(60, 60);
    layoutContents();
  }

  private void layoutContents() {
    setLayout(new GridLayout(0, NUM_COLS, 0, 0));
    for (int i = 0; i < colorSwatches.length; i++) {
      add(colorSwatches[i]);
    }
  }

  private ColorSwatch createColorSwatch(Color c) {
    ColorSwatch swatch = new ColorSwatch(c);
    swatch.addMouseListener(this);
    return swatch;
  }

  public void show(int x, int y) {
    setLocation(x, y);
    show();
  }

  public void close() {
    for (int i = 0; i < colorSwatches.length; i++) {
      // A clicked swatch gets no mouseExited before the window closes, so highlights are cleared
      // here to avoid showing a stale one next time.
      colorSwatches[i].setHighlighted(false);
    }
    dispose();
  }

  public void setSelectionListener(SelectionListener l) {
    selectionListener = l;
  }

  private void notifySelectionListener(Color c) {
    if (selectionListener != null) {
      selectionListener.colorSelected(c);
    }
  }

  /////////////////////////////////////////////////////////////////
  // MouseListener implementation
  /////////////////////////////////////////////////////////////////

  public void mouseEntered(MouseEvent evt) {
    // The cast holds because this listener is registered only in createColorSwatch.
    ColorSwatch cs = (ColorSwatch) evt.getSource();
    cs.setHighlighted(true);
  }

  public void mouseExited(MouseEvent evt) {
    ColorSwatch cs = (ColorSwatch) evt.getSource();
    cs.setHighlighted(false);
  }

  public void mouseClicked(MouseEvent evt) {
    ColorSwatch cs = (ColorSwatch) evt.getSource();

    // The listener receives the color before the window is disposed.
    notifySelectionListener(cs.getColor());
    close();
  }

  public void mousePressed(MouseEvent evt) {
  }

  public void mouseReleased(MouseEvent evt) {
  }

  public void mouseMoved(MouseEvent evt) {
  }

  public void mouseDragged(MouseEvent evt) {
  }

  interface SelectionListener {
    void colorSelected(Color c);
  }
}
