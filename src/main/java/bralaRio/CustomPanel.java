package bralaRio;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Panel;

/**
 *  This class extends the standard AWT Panel by providing additional functions
 *  to handle changes in look & feel on different platforms in a central location.
 *
 *  This class currently does the following:
 *
 *  1.  Provides a central location to change default platform background color.
 *  2.  Provides opportunity to create spacers which will have no
 *      background color.
 *  3.  Provides methods to set and get insets for this panel.
 */
public class CustomPanel extends Panel {

  /**
   *  The default background color on all platforms but Mac OS.
   */
  private static Color _defaultBackground;

  /**
   * Holds the insets to be used for this panel.
   */
  private Insets _insets = new Insets(0,0,0,0);

  /**
   *  Constructor for the CustomPanel object
   */
  public CustomPanel() {
    // The background is read once, at construction, so setDefaultBackground must be called before
    // panels are created. Changing it later leaves existing panels as they are. On Mac OS the
    // platform background is left alone.
    if (!Constants.IS_MAC_OS) {
      this.setBackground(_defaultBackground);
    }
  }


  /**
   *  Sets the defaultBackground attribute of the CustomPanel class
   *
   * @param c  The new defaultBackground value
   */
  static void setDefaultBackground(Color c) {
    _defaultBackground = c;
  }


  /**
   *  Gets the default background color of the CustomPanel class
   *
   * @return   The default background color
   */
  static Color getDefaultBackground() {
    return _defaultBackground;
  }


  /**
   *  Sets the insets to use around the edge of this panel.  The default
   *  insets are zero on all sides.
   */
  public void setInsets(int top, int left, int bottom, int right) {
    // Only the stored values change. The new insets take effect at the next layout of the panel.
    _insets.top = top;
    _insets.left = left;
    _insets.bottom = bottom;
    _insets.right = right;
  }


  /**
   *  Gets the insets attribute of the CustomPanel object
   *
   * @return   The insets around the edge of this panel.
   */
  public Insets getInsets() {
    // This returns a copy, so a caller changing the result cannot alter this panel's insets.
    return (Insets) _insets.clone();
  }


  /**
   *  Adds a spacer component of the given size to this panel.
   *
   * @param w  The width of the spacer
   * @param h  The height of the spacer
   */
  public void addSpacer(int w, int h) {
    add(new Spacer(w, h));
  }


  /**
   *  A component which has no background color and is only sized by default.
   */
  public static class Spacer extends Component {
    private final Dimension _size;

    /**
     *  Constructor for the Spacer object
     */
    public Spacer(int w, int h) {
      _size = new Dimension(w, h);
    }

    /**
     *  Gets the preferredSize attribute of the Spacer object
     *
     * @return   The preferredSize value
     */
    public Dimension getPreferredSize() {
      // A new Dimension each time keeps callers from changing _size. Minimum and maximum both
      // equal this value, so layouts that honor them keep the spacer at a fixed size.
      return new Dimension(_size.width, _size.height);
    }

    /**
     *  Gets the minimumSize attribute of the Spacer object
     *
     * @return   The minimumSize value
     */
    public Dimension getMinimumSize() {
      return this.getPreferredSize();
    }

    /**
     *  Gets the maximumSize attribute of the Spacer object
     *
     * @return   The maximumSize value
     */
    public Dimension getMaximumSize() {
      return this.getPreferredSize();
    }
  }
}
