package bralaRio;

import java.awt.GridBagConstraints;

/**
 *  A constraint object that is used to layout components inside a GridBagLayout.
 *
 */
public class GBC extends GridBagConstraints {

  //--------------------------------------------------------------------------
  // layout constants for use in GridBagLayout
  //--------------------------------------------------------------------------

      // orientation constants
      public static final int N_WEST   = GridBagConstraints.NORTHWEST;
      public static final int N_EAST   = GridBagConstraints.NORTHEAST;
      public static final int S_WEST   = GridBagConstraints.SOUTHWEST;
      public static final int S_EAST   = GridBagConstraints.SOUTHEAST;
      public static final int CTR      = GridBagConstraints.CENTER;

      // expansion constants for tiled widgets
      public static final int HORZ     = GridBagConstraints.HORIZONTAL;
      public static final int VERT     = GridBagConstraints.VERTICAL;


  //--------------------------------------------------------------------------
  // Interface Methods
  //--------------------------------------------------------------------------

  public GridBagConstraints set(int x, int y, int w, int h, int fill, int anchor, int wx, int wy)
  {
    // All eight fields are set, and this is returned so one GBC can be reused inline, as in
    // add(comp, gbc.set(...)). Insets and padding are not touched and keep earlier values. Weights
    // accept whole numbers only.
    super.gridx   = x;
    super.gridy   = y;
    super.gridwidth = w;
    super.gridheight = h;
    super.fill    = fill;
    super.anchor  = anchor;
    super.weightx = wx;
    super.weighty = wy;

    return this;
  }

}
