/*
 * Builds an AWT panel with the worksheet in the center, an optional tool palette to the west, and
 * an optional header to the north holding a title, a worksheet chooser and an editor menu button.
 * The chooser and the worksheet keep each other in step through _currentWorksheet. Picking a
 * chooser item loads that worksheet, and a "worksheetLoaded" property change from the worksheet
 * selects the loaded name in the chooser. The menu button pops up a menu whose two items open the
 * property editor or the attribute editor of the worksheet's container.
 */
package bralaRio;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

//==========================================================================================
 /** The worksheeting panel is designed to be an application wrapper for the Agentsheets
	Worksheet subclass.
*/
//==========================================================================================

final class WorksheetPanel extends CustomPanel implements ItemListener, ActionListener,
          PropertyChangeListener {

	/**
	 * Always built by the constructor, but layoutContents adds it only when headerVisible is true.
	 */
	private final Panel _headerPanel;
	private final Agentsheet _toolPalette;
	private final AgentsheetsWorksheet _worksheet;

	//	Worksheet chooser
	
	private String _currentWorksheet;

	//	Editor controls

	private ImageButton _menuButton;
	/**
	 * These menu fields are set only by createMenuButton and createEditorPopupMenu, so they stay
	 * null when the menu is hidden. actionPerformed compares event sources by identity, so null
	 * fields never match a source.
	 */
	private PopupMenu _menuPopup;
	private MenuItem _propertyEditorItem;
	private MenuItem _attributeEditorItem;

	//	Worksheet controls

	private Choice _worksheetChooser;
	
//-----------------------------------------------------------------------------------------
 /** Constructs a new WorksheetPanel with the specified visible and invisible elements. */
//-----------------------------------------------------------------------------------------

	public WorksheetPanel(String title,
	                      AgentsheetsWorksheet worksheet,
			      	      Agentsheet tools,
			      	      boolean toolsVisible,
			      	      boolean menuVisible,
			      	      String[] worksheetFiles,
			      	      String currentWorksheet) {

		// Create components
		
		_worksheet = worksheet;
		// The chooser may never be created, so propertyChange checks it for null before using it.
		_worksheet.addPropertyChangeListener(this);
		
		_toolPalette = tools;
		// createHeaderPanel sets _worksheetChooser only when there is more than one worksheet
		// file, so the chooser may stay null.
		_headerPanel = createHeaderPanel(title, worksheetFiles, menuVisible);

		// Initialize chooser
		
		_currentWorksheet = currentWorksheet;
		// With zero or one worksheet file there is no chooser, and the current name is only
		// remembered in _currentWorksheet.
		if(_worksheetChooser != null)
			_worksheetChooser.select(currentWorksheet);
		
		// Build grid
	
		boolean headerVisible = menuVisible || (worksheetFiles.length > 1) || (!title.equals(""));
		// The header is shown if any of its parts would appear. For example, an empty title, one
		// worksheet file and a hidden menu give false, so the built header is never added.
		layoutContents(headerVisible, toolsVisible);

	}

//-----------------------------------------------------------------------------------------
 /** Construct the header panel. */
//-----------------------------------------------------------------------------------------

	private Panel createHeaderPanel(String title, String[] worksheetFiles, boolean menuVisible)  {

		Panel p = new CustomPanel();
		p.setLayout(new GridBagLayout());
		GBC gbc = new GBC();

		p.add(new CustomPanel.Spacer(0, 0), gbc.set(0, 0, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 100, 0));
		// The title label is placed only for a non-empty title, which matches the title test in
		// the constructor's headerVisible.
		if(!title.equals(""))
			p.add(new Label(title), gbc.set(1, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.EAST, 0, 0));

		// A chooser with a single entry would offer no choice, so it needs at least two files.
		if(worksheetFiles.length > 1) {
			_worksheetChooser = createWorksheetChooser(worksheetFiles);
			p.add(_worksheetChooser, gbc.set(2, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0, 0));
		}
		p.add(new CustomPanel.Spacer(0, 0), gbc.set(3, 0, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 100, 0));
		
		if(menuVisible)
			p.add(createMenuButton(), gbc.set(4, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.EAST, 0, 0));
		
		return(p);
	}

//-----------------------------------------------------------------------------------------
 /** Create the worksheet chooser combo box from the specified list. */
//-----------------------------------------------------------------------------------------

	private Choice createWorksheetChooser(String[] worksheetFiles) {
		Choice chooser = new Choice();
		for(int i=0; i < worksheetFiles.length; i++)
			chooser.add(worksheetFiles[i]);
		// Selections are routed to this panel's itemStateChanged, which loads the chosen
		// worksheet.
		chooser.addItemListener(this);
		return(chooser);
	}

//-----------------------------------------------------------------------------------------
 /** Create the editor menu button and attach the popup menu. */
//-----------------------------------------------------------------------------------------
 
	private ImageButton createMenuButton() {

		_menuButton = new ImageButton(ResLoader.loadImageFully("editor-menu.gif", null));
		_menuPopup = createEditorPopupMenu();
		// AWT shows a PopupMenu only relative to a component inside its parent's hierarchy, so
		// attaching it to the button lets actionPerformed anchor it there.
		_menuButton.add(_menuPopup);
		_menuButton.addActionListener(this);
		return(_menuButton);
	}

//-----------------------------------------------------------------------------------------
 /** Create the editor (menu button) popup menu. */
//-----------------------------------------------------------------------------------------

	private PopupMenu createEditorPopupMenu() {
		PopupMenu popup = new PopupMenu("Editor Menu");
		
		// The labels come from the resource bundle through rsc. A missing key yields "<undefined>"
		// rather than an exception.
		_propertyEditorItem = new MenuItem(rsc.str("89"));
		_propertyEditorItem.addActionListener(this);
		popup.add(_propertyEditorItem);

		_attributeEditorItem = new MenuItem(rsc.str("90"));
		_attributeEditorItem.addActionListener(this);
		popup.add(_attributeEditorItem);
		
		return(popup);
	}

//-----------------------------------------------------------------------------------------
 /** Layout the contents of the panel */
//-----------------------------------------------------------------------------------------

	private void layoutContents(boolean headerVisible, boolean toolsVisible) {

		// Layout contents
		
		setLayout(new BorderLayout(2, 2));
		if(headerVisible)
			add(_headerPanel, BorderLayout.NORTH);
		if(toolsVisible)
			add(_toolPalette, BorderLayout.WEST);
		add(_worksheet, BorderLayout.CENTER);
	}

//-----------------------------------------------------------------------------------------
 /** Worksheet chooser handler. */
//-----------------------------------------------------------------------------------------

	public void itemStateChanged(ItemEvent evt) {
		String selectedWorksheet = (String)evt.getItem();
		// Skips the reload when the event names the worksheet already shown. Because
		// propertyChange updates _currentWorksheet before selecting, a selection event for that
		// same name does nothing.
		if(!selectedWorksheet.equals(_currentWorksheet)) {
			_currentWorksheet = selectedWorksheet;
			_worksheet.loadWorksheet(selectedWorksheet);
		}
	}

//-----------------------------------------------------------------------------------------
 /** Generic button listener. */
//-----------------------------------------------------------------------------------------

	public void actionPerformed(ActionEvent evt) {
		Object src = evt.getSource();

		// The popup opens at x 0 and y equal to the button's height, just below the button's left
		// edge.
		if(src == _menuButton)
			_menuPopup.show(_menuButton, 0, _menuButton.getSize().height);
		else if(src == _propertyEditorItem) {
			// Display property editor
			final PropertyEditor pe = _worksheet.getContainer().showPropertyEditor();
			
			// Closing the editor's window calls its close method, since the window listener does
			// not close it on its own.
			pe.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent evt) { pe.close(); } });
		}

		else if(src == _attributeEditorItem) {
			// Display attribute editor
			final AttributeEditor ae = _worksheet.getContainer().showAttributeEditor();
			
			ae.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent evt) { ae.close(); } });
		}
	}

//-----------------------------------------------------------------------------------------
 /** Generic worksheet listener. */
//-----------------------------------------------------------------------------------------

	public void propertyChange(PropertyChangeEvent evt) {
		// Only the "worksheetLoaded" property is handled, and its new value is cast to the
		// worksheet name as a String. Without a chooser there is nothing to update, so
		// _currentWorksheet is left unchanged as well.
		if(evt.getPropertyName().equals("worksheetLoaded") && (_worksheetChooser != null)) {
			String newWs = (String)evt.getNewValue();
			_currentWorksheet = newWs;
			_worksheetChooser.select(newWs);
		}
		
	}
	
}
