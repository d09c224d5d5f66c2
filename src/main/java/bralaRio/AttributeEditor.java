package bralaRio;

import java.awt.Dimension;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

/** Dialog to view and change values of agent attributes at run-time.
  * An instance of this class is a pop-up display showing the attributes
  * of the currently selected agent in the Agentsheet.
  */
public class AttributeEditor extends BasicAttributesEditor
                             implements PropertyChangeListener {

    /**
     * Both messages are padded with two spaces on each side before being shown in the info label.
     */
    private static final String NO_ATTR_MSG = "  " + rsc.str("39") + "  ";
    private static final String NO_AGENT_MSG = "  " + rsc.str("40") + "  ";

    private ActiveAgent	_currentAgent;

    /** Creates an attribute editor associated with the specified agent. 
	@param agent the agent to edit.
      */
    public AttributeEditor(ActiveAgent agent) {
	setCurrentAgent(agent);

	if (Constants.IS_MAC_OS) {
	    // Adds a spacer at the bottom of the dialog.
	    add(new CustomPanel.Spacer(1, 16), "South");
	}
    }

    /** Adds an attribute to the display.
	@param name the attribute name.
	@param val the value of the attribute.
	@return the attribute view component which got added.
     */
    public synchronized AttributeView addAttribute(String name, float val) {
	AttributeView attrComp = super.addAttribute(name, val);
	// Views in this editor never take the selection highlight, and every value edit made in a view
	// is reported back here through propertyChange.
	attrComp.disableSelection();    // NOT selectable
	attrComp.addPropertyChangeListener(this);
	return attrComp;
    }
    
    /** Removes an attribute from the display.
	@param name the attribute name.
	@return the attribute which got removed.
	@see #addAttribute
     */
    public synchronized AttributeView removeAttribute(String name) {
	AttributeView attrComp = super.removeAttribute(name);
	// A null result means no view had that name, so there is no listener to detach.
	if (attrComp != null)
	    attrComp.removePropertyChangeListener(this);
	return attrComp;
    }
    
    /** Sets the current context of this editor to the specified agent. Thus
	this editor will display the attributes of the given agent.
	@param agent the new context
     */
    public void setCurrentAgent(ActiveAgent agent) {
	// Reselecting the same non-null agent does nothing. A null agent always goes through, so the
	// "no agent" title and message are refreshed.
	if (agent == _currentAgent && agent != null) return;

	// This drops the current updater thread before the agent and views are replaced; startUpdate
	// below then begins a new one.
	stopUpdate();

	_currentAgent = agent;
	clear();

	if (_currentAgent != null) {
	    // Update the title and icon image for this dialog
	    Object[] fargs = { NameUtils.decode(_currentAgent.getClass().getName()), 
			       String.valueOf(_currentAgent.hashCode()) };
	    setTitle(rsc.str("32", fargs));

	    // Update all the attibutes in this dialog.
	    int attrCount = initAttributes();
	    // With no attributes, pack() would size the frame around nothing, so the info label and
	    // the fixed default size are used instead.
	    if (attrCount > 0) {
		pack();
		hideInfoLabel();
	    }
	    else {
		showInfoLabel();
		setSize(calculateDefaultSize());
	    }

	    // Use the agent's current depiction as the icon image
	    // The icon is the entry at index getCurrentDepiction() in the shared Agent.allDepictions
	    // table.
	    Image agentImage = Agent.allDepictions[_currentAgent.getCurrentDepiction()];
	    setIconImage(agentImage);
	}
	else {
	    setTitle(rsc.str("33"));

	    clearIconImage();
	    showInfoLabel();
	    setSize(calculateDefaultSize());
	}

	startUpdate();

	validate();
	repaint();
    }

    protected String getInfoMessage() {
	// The no-agent message takes precedence over the no-attributes one. The empty string is
	// returned once attributes exist.
	if (_currentAgent == null) return NO_AGENT_MSG;
	if (getAttributesCount() == 0) return NO_ATTR_MSG;
	return "";
    }

    /**
     * This fixed 370x190 size applies whenever there are no views to pack around.
     */
    protected Dimension calculateDefaultSize() {  // Override 
	return new Dimension(370, 190);
    }

    /** Notifies this editor that an attribute value was edited. */
    public void propertyChange(PropertyChangeEvent evt) {
	// The property name is the attribute name forwarded by AttributeView, and the new value must
	// be a Double. It is written back to the current agent as a float.
	String propertyName = evt.getPropertyName();
	Double val = (Double)evt.getNewValue();
	_currentAgent.set(propertyName, val.floatValue());
    }

    protected float getAttributeUpdate(String attrName) {
	return _currentAgent.getMyFloatAttribute(attrName);
    }

    protected int initAttributes() {
	if (_currentAgent != null) {
	    updateAttributes();
	    return _attributes.size();
	}
	else {
	    return 0;
	}
    }

    /**
     * Views are added for attributes the agent gained since the last pass before values are
     * refreshed, because the base class only refreshes names already in _attributes.
     */
    protected synchronized void updateAttributes() { // Override
	if (_currentAgent != null) {
	    checkForNewAttributes();
	    super.updateAttributes();
	}
    }
    
    /** Checks to see if the attribute set in current agent was updated
     *  and syncs up the attribute set in the editor in that case.
     */
    private void checkForNewAttributes() {
        Hashtable currentAttribs = null;
        // The table is cloned under the lock so the loop compares against a snapshot. addAttribute
        // takes the lock again for each new name.
        synchronized (this) {
            currentAttribs = (Hashtable)_attributes.clone();
        }
        Attribute[] all = _currentAgent.getAllAttributes();
        for (int i = 0; i < all.length; i++) {
            if (currentAttribs.get(all[i].getIdentifier()) == null)
                addAttribute(all[i].getIdentifier(), all[i].getFloatval());
        }
    }

}
