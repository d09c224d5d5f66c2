/*
 * Holds a number between min and max that the mouse sets. A press or a drag maps the pointer's x
 * onto the track, clamps it, stores the value and repaints. paint maps the value back to the
 * knob's left edge. The value is volatile, so a thread other than the event thread sees the latest
 * drag through getValue.
 */
package bralaRio;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/** A horizontal slider: a knob that is dragged, or put where the track is clicked. */
class Slider extends Canvas implements MouseListener, MouseMotionListener {
	private static final int KNOB_WIDTH = 8;

	private final double min;
	private final double max;
	private volatile double value;

	Slider(double min, double max, double value) {
		this.min = min;
		this.max = max;
		this.value = value;
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	public double getValue() {
		return value;
	}

	public Dimension getPreferredSize() {
		return new Dimension(100, 16);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public void paint(Graphics g) {
		// The knob's left edge runs from 0 to width minus one knob, so the knob never leaves the
		// canvas.
		int track = getWidth() - KNOB_WIDTH;
		int middle = getHeight() / 2;
		g.setColor(Color.gray);
		g.fillRect(KNOB_WIDTH / 2, middle - 1, track, 3);
		// For example, at width 100, min 0, max 10 and value 5, the track is 92 and x is 46, which
		// puts the knob's middle at 50.
		int x = (int) Math.round(track * (value - min) / (max - min));
		g.setColor(Color.darkGray);
		g.fillRect(x, 0, KNOB_WIDTH, getHeight());
	}

	private void moveKnobTo(int x) {
		// The share is measured from half a knob in, so pressing on the knob's middle gives back
		// its value. At width 100, x 50 gives (50 - 4) / 92 = 0.5, which is 5 on a 0..10 slider.
		double share = (double) (x - KNOB_WIDTH / 2) / (getWidth() - KNOB_WIDTH);
		// Presses before the track or past it clamp to min or max.
		value = min + (max - min) * Math.max(0.0, Math.min(1.0, share));
		repaint();
	}

	public void mousePressed(MouseEvent evt) {
		moveKnobTo(evt.getX());
	}

	public void mouseDragged(MouseEvent evt) {
		moveKnobTo(evt.getX());
	}

	public void mouseReleased(MouseEvent evt) {}
	public void mouseClicked(MouseEvent evt) {}
	public void mouseEntered(MouseEvent evt) {}
	public void mouseExited(MouseEvent evt) {}
	public void mouseMoved(MouseEvent evt) {}
}
