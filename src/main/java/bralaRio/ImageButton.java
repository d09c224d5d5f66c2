/*
 * Displays an image inside a one-pixel border as a clickable AWT component, sized to the image
 * plus that border. Mouse events set a pressed flag that paint reads to tint the background darker
 * while the button is held. Listeners joined through the multicaster get an ACTION_PERFORMED event
 * on press, not on release, and while disabled all mouse input is ignored.
 */
package bralaRio;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

/** An Image Button. */
final class ImageButton extends Component {
    private static final int BORDER_WIDTH = 1;
    private static final int BORDER_HEIGHT = 1;

    private Image _image;

    // Dimensions of the image plus two on both the width and the height.
    // The "+2" is for the one pixel border on each side of the image.
    private int _width = 0;
    private int _height = 0;

    // Is the image button currently pressed?
    private boolean _pressed = false;

    // Is the image button enabled?
    private boolean _enabled = true;

    private ActionListener _actionListener;

    public ImageButton(Image img) {
        if (img != null) {
            try {
                _image = img;
                // Waiting on the MediaTracker lets getWidth and getHeight report the loaded size
                // instead of -1 for an unknown one.
                MediaTracker tracker = new MediaTracker(this);
                tracker.addImage(_image, 0);
                tracker.waitForID(0);
            } catch (InterruptedException ex) { }
            // A 32 by 16 image gives a 34 by 18 button.
            _width = _image.getWidth(this) + BORDER_WIDTH * 2;
            _height = _image.getHeight(this) + BORDER_HEIGHT * 2;
        }

        // Enabling mouse events makes processMouseEvent run even when no MouseListener is
        // registered.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    public void setEnabled(boolean b) {
        _enabled = b;
    }


    public void paint(Graphics g) {
        if (_enabled && _pressed) {
            Color oldColor = g.getColor();
            // The fill covers the whole button, border included, so the image appears sunk into a
            // darker square.
            g.setColor(getBackground().darker());
            g.fillRect(0, 0, _width, _height);
            g.setColor(oldColor);
        }
        g.drawImage(_image, BORDER_WIDTH, BORDER_HEIGHT, this);
    }


    /**
     * Preferred size equals minimum size, so layouts give exactly image plus border.
     */
    public Dimension getPreferredSize() {
        return getMinimumSize();
    }

    public Dimension getMinimumSize() {
        return new Dimension(_width, _height);
    }



    public void addActionListener(ActionListener l) {
        _actionListener= AWTEventMulticaster.add(_actionListener, l);
    }

    public void removeActionListener(ActionListener l) {
        _actionListener= AWTEventMulticaster.remove(_actionListener, l);
    }


    public void processMouseEvent(MouseEvent evt) {
        if (!_enabled)
            return;

        int eventID = evt.getID();

        if (eventID == MouseEvent.MOUSE_PRESSED) {
            if (_actionListener != null) {
                // The action fires before the pressed flag changes, with this component's toString
                // as the command.
                ActionEvent actionEvt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, toString());
                _actionListener.actionPerformed(actionEvt);
            }
            if (! _pressed) {
                _pressed = true;
                repaint();
            }

        } else if (eventID == MouseEvent.MOUSE_RELEASED) {
            if (_pressed) {
                _pressed = false;
                repaint();
            }

        } else if (eventID == MouseEvent.MOUSE_EXITED) {
            // Leaving while held clears the tint, so a release outside the button cannot leave it
            // drawn pressed.
            if (_pressed) {
                _pressed = false;
                repaint();
            }
        }

        // This forwards the event to any MouseListeners; the early return for a disabled button
        // skips this too.
        super.processMouseEvent(evt);
    }
}
