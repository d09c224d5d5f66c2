/*
 * Draws an image button that shows its dark image until toggle swaps it for the light one, and
 * back again. Mouse presses, releases and exits are passed to the owning panel by id; the pressed
 * flag changes only through press and depress.
 */
package bralaRio;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class Control 
  extends Canvas
  implements MouseListener
{
  int id;                     // Identify self to ControlPanel
  ControlPanel controlPanel;  // Identify self to ControlPanel
  Image selected;             // The Control in a light mode
  Image notSelected;          // The control in a dark mode
  /**
   * Always one of the two images, starting as notSelected; only toggle swaps it, keeping it in
   * step with lit.
   */
  Image currentImage;         // The image to be painted
  boolean pressed;            // Has this control been pressed and not released?
  boolean lit;                // Is this control "lit"?

  Control(int id, Image selected, Image notSelected, ControlPanel cp)
    {
      super();
      this.id = id;
      this.selected = selected;
      this.notSelected = notSelected;
      currentImage = notSelected;
      controlPanel = cp;
      pressed = false;
      lit = false;
      addMouseListener(this);
    }

  public void paint(Graphics g)
    {
      g.drawImage(currentImage, 0, 0, this);
    }

  public boolean pressed()
    {
      return(pressed);
    }

  public void press()
    {
      pressed = true;
    }

  public void depress()
    {
      pressed = false;
    }

  public boolean lit()
    {
      return(lit);
    }

  public Dimension getMinimumSize()
    {
      // Sizes follow the current image; AWT returns -1 for a width or height not yet loaded.
      return new Dimension(currentImage.getWidth(this), currentImage.getHeight(this));
    }

  public Dimension getPreferredSize()
    {
      return new Dimension(currentImage.getWidth(this), currentImage.getHeight(this));
    }

  public void toggle()
    {
      if(lit)
	{
	  currentImage = notSelected;
	  lit = false;
	}
      else
	{
	  currentImage = selected;
	  lit = true;
	}
      repaint();
    }

  public void mousePressed(MouseEvent evt)
    {
      controlPanel.controlPressed(id);
    }

  public void mouseReleased(MouseEvent evt)
    {
      // AWT delivers the release to this control even if the pointer has left it, so
      // controlClicked is still called.
      controlPanel.controlClicked(id);
    }

  public void mouseClicked(MouseEvent evt)
    {
    }

  public void mouseEntered(MouseEvent evt)
    {
    }

  public void mouseExited(MouseEvent evt)
    {
      controlPanel.controlLeft(id);
    }
}
