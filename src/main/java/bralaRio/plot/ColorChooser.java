/*
 * A small square canvas paints one chosen color and, on any mouse press, shows a popup menu of
 * fixed colors under itself. Picking an item stores that item's color and repaints the canvas. The
 * popup is built on the first press, attached to the canvas and then reused. The main method shows
 * two instances in a frame.
 */
package bralaRio.plot;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import bralaRio.rsc;

/**
 * A widget for choosing a color.  Clicking it opens a popup menu
 * that lists some alternative colors to select.
 *
 */
public class ColorChooser
extends Canvas
{

	/**
	 * May be null, in which case paint draws only the frames and the corner mark.
	 */
	private Color color;

	/**
	 * Constructs a ColorChooser widget showing the
	 * given color initially.
	 */
	public ColorChooser(Color c) {
		color = c;
		setUpListeners();
		// paint derives every coordinate from getWidth and getHeight, so other sizes also draw
		// correctly.
		setSize(20, 20);
	}

	private void setUpListeners() {
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				// The popup is created and added to this component once; each later press reuses
				// it.
				if (popup == null) {
					popup = createPopup();
					add(popup);
				}
				// The menu opens just below the widget: with the default 20-pixel height, y is 24.
				popup.show(ColorChooser.this, 0, getHeight() + 4);
			}
		});
	}

	/**
	 * Null until the first mouse press.
	 */
	PopupMenu popup;

	/**
	 * Menu labels come from resource strings looked up by key.
	 */
	final PopupMenu createPopup() {
		PopupMenu popup = new PopupMenu(rsc.str("65"));
		popup.add(createColorItem(rsc.str("66"), Color.red));
		popup.add(createColorItem(rsc.str("67"), Color.green));
		popup.add(createColorItem(rsc.str("68"), Color.blue));
		popup.add(createColorItem(rsc.str("69"), Color.cyan));
		popup.add(createColorItem(rsc.str("70"), Color.magenta));
		popup.add(createColorItem(rsc.str("71"), Color.yellow));
		popup.add(createColorItem(rsc.str("72"), Color.orange));
		popup.add(createColorItem(rsc.str("73"), Color.pink));
		popup.add(createColorItem(rsc.str("74"), Color.gray));
		popup.add(createColorItem(rsc.str("76"), Color.black));
		return popup;
	}

	private MenuItem createColorItem(String label, final Color color) {
		MenuItem item = new MenuItem(label);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// setColor does not repaint by itself, so the explicit repaint call is what
				// updates the swatch on screen.
				setColor(color);
				repaint();
			}
		});
		return item;
	}

	/**
	 * Returns the current color of the CC.
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * Sets the color of the CC.
	 */
	public void setColor(Color c) {
		// Does not repaint; callers other than the menu must call repaint to show the change.
		color = c;
	}

	public void paint(Graphics g) {
		super.paint(g);
		g.setColor(Color.lightGray);
		g.drawRect(0, 0, getWidth()-1, getHeight()-1);
		g.setColor(Color.lightGray.brighter());
		g.drawRect(1, 1, getWidth()-3, getHeight()-3);
		if (color != null) {
			int border = 2;
			g.setColor(color);
			// The fill is inset 2 pixels, so it lies inside the inner frame: at 20x20 it covers x
			// and y from 2 to 17.
			g.fillRect(border, border, getWidth()-2*border, getHeight()-2*border);
		}
		// draw an 'open' indicator on the bottom right corner
		g.setColor(Color.black);
		// At 20x20 this draws a dot at (18,18), a line along y=19 from x=17 to 19 and a line along
		// x=19 from y=17 to 19.
		g.drawLine(getWidth() - 2, getHeight() - 2, getWidth() - 2, getHeight() - 2);
		g.drawLine(getWidth() - 3, getHeight() - 1, getWidth() - 1, getHeight() - 1);
		g.drawLine(getWidth() - 1, getHeight() - 3, getWidth() - 1, getHeight() - 1);
	}

	/*********************************************************
	* Test harness
	*********************************************************/
	public static void main(String[] args) {
		ColorChooser cc1 = new ColorChooser(Color.red);
		ColorChooser cc2 = new ColorChooser(Color.blue);
		Frame f = new Frame();
		f.setBackground(Color.white);
		f.setLayout(new FlowLayout());
		f.add(cc1);
		f.add(cc2);
		f.setSize(100, 100);
		f.show();
	}
}
