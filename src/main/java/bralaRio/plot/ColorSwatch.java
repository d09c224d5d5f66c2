/*
 * A lightweight component fills its area with one color inset 2 pixels. When highlighted, it also
 * draws a two-line light gray frame.
 */
package bralaRio.plot;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 * A component that draws a solid color.
 *
 */
class ColorSwatch
extends Component
{

  private static final int BORDER_THICKNESS = 2;
  private static final Color HILITE_COLOR = Color.lightGray;

  /**
   * When null, paint fills nothing.
   */
  private Color color;
  private boolean highlighted;

  public ColorSwatch(Color c) {
    color = c;
  }

  public Color getColor() {
    return color;
  }

  public void setColor(Color c) {
    color = c;
  }

  public boolean isHighlighted() {
    return highlighted;
  }

  public void setHighlighted(boolean b) {
    highlighted = b;
    // Repainting here makes a highlight change visible at once; setColor has no such call.
    repaint();
  }

  public void paint(Graphics g) {
    super.paint(g);
    if (highlighted) {
      g.setColor(HILITE_COLOR);
      g.drawRect(0, 0, getWidth()-1, getHeight()-1);
      g.setColor(HILITE_COLOR.brighter());
      g.drawRect(1, 1, getWidth()-3, getHeight()-3);
    }
    if (color != null) {
      g.setColor(color);
      // For a 20x15 grid cell, the fill starts at (2,2) and is 16x11.
      g.fillRect(BORDER_THICKNESS, BORDER_THICKNESS,
        getWidth() - 2*BORDER_THICKNESS, getHeight() - 2*BORDER_THICKNESS);
    }
  }
}
