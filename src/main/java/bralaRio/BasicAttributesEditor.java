package bralaRio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.image.MemoryImageSource;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** Represents the basic skeleton of an editor having the capability to
 *  display/edit the attributes of agents. It provides the basic support
 *  for showing, hiding, and updating all of the attributes on the screen.
 */
public abstract class BasicAttributesEditor extends Frame
                                            implements Runnable {

    /**
     * This width is the fallback for row width when no view exists yet.
     */
    protected static final Dimension DEFAULT_SIZE = new Dimension(350, 125);

    /**
     * At 500 ms the shown values refresh about twice a second.
     */
    private static final int UPDATE_INTERVAL = 500; // Pause for N milliseconds between updates

    private final Image _blankIconImage = createBlankIconImage();

    /**
     * This table maps trimmed attribute names to their AttributeView.
     */
    protected Hashtable		_attributes = new Hashtable_IgnoreCase();	// all attributes contained in this editor
    private Thread		_updaterThread;    // for simulating dynamical updates

    private Panel	_mainPanel;    // contains all of the attributes
    private Label	_infoLabel;    // shows information when no attributes are available 

    /** Creates an empty basic attributes editor.  */
    protected BasicAttributesEditor() {
	initComponent();
    }

    /** Returns the number of attributes in this editor.
	@return number of attributes in this editor.
     */
    public int getAttributesCount() {
	return _attributes.size();
    }

    /** Initializes the nuts and bolts of this editor. */
    private void initComponent() {
	// We cannot directly add the main attributes panel to the dialog, since
	// what we display has the potential of becoming very large as the
	// agent list grows.

	// So instead we will put the panel that contains the attributes
	// inside a scroll pane, so if the list becomes big, then scroll bars
	// will be seen.

	_mainPanel = new CustomPanel();
	_mainPanel.setLayout(new GridBagLayout());

	ScrollPane scrollPane = new ScrollPane();
	scrollPane.add(_mainPanel);

	// add it to this dialog
	add(scrollPane, BorderLayout.CENTER);

	// On Mac OS the frame keeps its default background.
	if (!Constants.IS_MAC_OS) 
	    setBackground(_mainPanel.getBackground());


	_infoLabel = new Label("", Label.CENTER);
	_infoLabel.setForeground(Color.blue);
	_infoLabel.setFont(new Font("Dialog", Font.ITALIC, 12));

	// An editor starts with no attributes, so the info label is present from the start.
	showInfoLabel();
    }

    /** Closes this editor dialog. Also clears all of the attributes. */
    public synchronized void close() {
	stopUpdate();	// halt animation
	clear();
	setVisible(false);
    }

    /** Returns the attribute view by the given name. Note that name
     *  is case-insensitive.
     */
    protected synchronized AttributeView getView(String name) {
	if (name == null) 
	    return null;

	return (AttributeView)_attributes.get(name);
    }

    /** Returns the size of the first attribute view, or a default size. */
    private Dimension getViewPreferredSize() {
	if (getAttributesCount() > 0) {
	    synchronized (this) {
		Enumeration names = _attributes.keys();
		if (names.hasMoreElements()) {
		    // The first key in enumeration order is used as the size sample, so all rows are taken
		    // to be the same height.
		    AttributeView view = getView((String)names.nextElement());
		    if (view != null)
			return view.getSize();
		}
	    }
	}
	return new Dimension(BasicAttributesEditor.DEFAULT_SIZE.width, 30);
    }

    /** Figures out appropriate size of this editor when the # of
     * attributes changes.
     */
    private void adjustSize() {
	Dimension size = getSize();
	Dimension viewSize = getViewPreferredSize();

	// Determines how much additional room we need to consider.
	int viewCount = Math.min(10, getAttributesCount());

	// Sets the width so that we can show the first view (and the name), etc
	if (size.width < viewSize.width)
	    size.width = viewSize.width + 20;

	setSize(size.width, Math.max(viewSize.height * viewCount + 40, size.height));
    }

    /** Displays the information message describing possible reason there is
     *  no attributes shown.
     */
    protected void showInfoLabel() {
	_infoLabel.setText(getInfoMessage());

	GBC gbc = new GBC();
	// The info label uses the same constraints as an attribute row, with getAttributesCount() in
	// place of the row count.
	gbc.set(0, getAttributesCount(), 1, 1, GBC.HORIZONTAL, GBC.NORTHWEST, 100, 0);
	_mainPanel.add(_infoLabel, gbc);
    }

    /** Hides the information message. */
    protected void hideInfoLabel() {
	_infoLabel.setText("");
	_mainPanel.remove(_infoLabel);
    }
    
    /** Adds the specified attribute to this editor panel.
	@param name the name of the attribute.
	@param value the value of the attribute.
	@return the attribute view component which got added to display the given
	attribute.
     */
    protected synchronized AttributeView addAttribute(String name, float value) {
	// Names are trimmed so table keys match AttributeView.getName(), which is used on removal.
	name = name.trim(); // To strip leading white spaces

	AttributeView attr = new AttributeView(name, value);
	_attributes.put(name, attr);

	GBC gbc = new GBC();
	gbc.set(0, getAttributesCount(), 1, 1, GBC.HORIZONTAL, GBC.NORTHWEST, 100, 0);
	_mainPanel.add(attr, gbc);
	// The first view replaces the info label.
	if (getAttributesCount() == 1) hideInfoLabel();

	// pack() computes the natural size, then adjustSize() applies the 10-row height limit and
	// width margin.
	pack();
	adjustSize();
	validate();
	repaint();

	return attr;
    }
    
    /** Removes an attribute from the dislpay.
	@param name the attribute name.
	@return the attribute view component which got removed.
	@see #addAttribute
     */
    protected synchronized AttributeView removeAttribute(String name) {
	name = name.trim(); // To strip leading white spaces

	AttributeView attrView = (AttributeView)_attributes.get(name);
	if (attrView != null) {
	    _attributes.remove(attrView.getName());
	    _mainPanel.remove(attrView);
	    validate();

	    // Removing the last view brings the info label back.
	    if (getAttributesCount() == 0) 
		showInfoLabel();

	    pack();
	    adjustSize();
	    validate();
	    repaint();
	}

	return attrView;
    }
    
    /** Starts the animation of this editor. */
    protected synchronized void startUpdate() {
	// A Thread can only be started once, so a fresh one is built after stopUpdate has cleared the
	// field.
	if (_updaterThread == null) {
	    // create a new thread for animating the attribute editor dynamically.
	    _updaterThread = new Thread(this, "AS Editor Updater");
	    _updaterThread.setPriority(Thread.MIN_PRIORITY);
	}

	if (!_updaterThread.isAlive()) {
	    _updaterThread.start();
	}
    }

    /** Stops the animation of this editor. */
    protected synchronized void stopUpdate() {
	// Stopping is cooperative, with no interrupt: run() notices that it is no longer the updater
	// at its next loop check, up to one update plus one interval later.
	_updaterThread = null;
    }

    /** Updates the displayed value of each attribute until the animation
     *  stops.
     */
    public void run() {
	// The field is read through the synchronized accessor so the cleared value is seen from this
	// thread; a thread that startUpdate has replaced ends too. An interrupted sleep simply loops
	// again.
	while (get_updaterThread() == Thread.currentThread()) {
	    try {
		updateAttributes();
		Thread.sleep(UPDATE_INTERVAL);
	    }
	    catch (InterruptedException ex) {
	    }
	}
    }

    /** Removes all of the displayed attributes. */
    protected synchronized void clear() {
	// removeAll also takes out the info label; callers show it again when needed.
	_attributes.clear();
	_mainPanel.removeAll();
    }

    /** Shows the editor and update the list of attributes. */
    public void showIt() {
	// An editor that is already showing is only brought to the front; attributes are not re-read.
	if (!isShowing()) {
	    int attrCount = initAttributes();
	    startUpdate();

	    if (attrCount > 0) {
		pack();
		adjustSize();
	    } else {
		showInfoLabel();
		setSize(calculateDefaultSize());
	    }

	    super.show();
	}
	else {
	    toFront();
	}
    }

    /** Returns the default dimension of this editor. */
    protected abstract Dimension calculateDefaultSize();

    /** Returns a message to display when there are no attributes being
     * displayed.
     */
    protected abstract String getInfoMessage();

    /** Synchronizes all of the updating attributes. */
    protected void updateAttributes() {
	// This runs on the updater thread every UPDATE_INTERVAL and is not synchronized here;
	// AttributeEditor overrides it as synchronized.
	Enumeration attrNames = _attributes.keys();
	while (attrNames.hasMoreElements()) {
	    String name = (String)attrNames.nextElement();
	    AttributeView attr = (AttributeView)_attributes.get(name);

	    float val = getAttributeUpdate(name);
	    attr.updateValue(val);
	}
    }

    /** Initializes all of the visible attributes. */
    protected abstract int initAttributes();

    /** Retrieves the latest attribute value of the specified attribute. */
    protected abstract float getAttributeUpdate(String attrName);

    /** Sorts the given attributes and returns the sorted array. */
    protected static Attribute[] sort(Attribute[] attributes) {
        // This is an insertion sort by lower-cased identifier. Equal names keep their input order
        // because the scan stops only on strictly less. For example, b, A, a becomes A, a, b. The
        // input array is overwritten and returned.
        Vector sortedAttrs = new Vector(attributes.length);
        
        for (int i = 0; i < attributes.length; i++) {
            int j = 0;
            for (j = 0; j < sortedAttrs.size(); j++) {
                String name = attributes[i].getIdentifier().toLowerCase();
                Attribute attr = (Attribute)sortedAttrs.elementAt(j);
                String sortedName = attr.getIdentifier().toLowerCase();
                if (name.compareTo(sortedName) < 0)
                    break;
            }
            sortedAttrs.insertElementAt(attributes[i], j);
        }
        sortedAttrs.copyInto(attributes);
        
        return attributes;
    }
    
    /** Clears the icon image of this view. */
    protected void clearIconImage() {
	setIconImage(_blankIconImage);
    }

    private Image createBlankIconImage() {
	// A 1x1 image with scan width 1 and pixel 0 has zero alpha in the default ARGB model.
	return createImage(new MemoryImageSource(1, 1, 
						 new int[] { 0 }, // all transparent
						 0, 1));
    }

    //
    // Synchronized accessor 
    //
    private synchronized Thread get_updaterThread() {
	return _updaterThread;
    }
}
