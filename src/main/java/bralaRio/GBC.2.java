package bralaRio;

import java.awt.GridBagConstraints;

/**
   A GridBagConstraints that can set its fields in a terse fashion. 
*/

public class GBC extends GridBagConstraints {
   public static final int N_WEST = NORTHWEST;
   public static final int N_EAST = NORTHEAST;
   public static final int S_WEST = SOUTHWEST;
   public static final int S_EAST = SOUTHEAST;
   /**
    * 10 is the value of GridBagConstraints.CENTER.
    */
   public static final int CTR = 10;
   public static final int HORZ = GridBagConstraints.HORIZONTAL;
   public static final int VERT = GridBagConstraints.VERTICAL;

  /**
   * Set the fields in a single gesture.
   * @param x column
   * @param y row
   * @param w how many columns to span
   * @param h how many rows to span
   * @param fill how to fill the component's display area
   * @param anchor how to position the component within the display area
   * @param wx how to distribute horizontal space
   * @param wy how to distribute vertical space
   */
   public GridBagConstraints set(int x, int y, int w, int h,
                                 int fill, int anchor, int wx, int wy) {
      // The weights are ints widened to double. Returns this, so a call can be passed straight to
      // add(component, gbc.set(...)).
      gridx = x;
      gridy = y;
      gridwidth = w;
      gridheight = h;
      this.fill = fill;
      this.anchor = anchor;
      this.weightx = wx;
      this.weighty = wy;
      return this;
   }

}
