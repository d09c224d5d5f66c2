/*
 * Assembles and runs a simulation as an applet. init first reads depictions.txt into Agent's
 * static depiction tables, since the first depiction sets the cell size, then builds the
 * worksheet, the gallery from gallery.xml, the tools, the colour palette and the control panel,
 * lays them out and loads the property sheet. start gives the worksheet a new thread and leaves it
 * stopped unless AutoStart is set; stop ends the thread and closes plot windows and open editors.
 * main runs the applet in a Frame, feeding a parameter file through an AgentsheetsStub. The
 * simulation properties live in one AttributeSet that agents and the PropertyEditor share.
 */
package bralaRio;

import java.applet.Applet;
import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import bralaRio.plot.PlotWindow;

/**
 * The applet that runs a simulation: it reads the simulation's depictions, gallery, worksheet and
 * property sheet, and holds the worksheet, gallery, tools, colour palette and control panel
 * together.
 */
public class AgentsheetsSubstrate extends Applet {

	/** The colours of the colour palette; an agent's colour index points into this table. */
	static final Color[] COLORS = { Color.black, Color.red, Color.green, Color.blue,
			Color.yellow, Color.cyan, Color.magenta, Color.gray };

	AgentsheetsWorksheet worksheet;
	ControlPanel controls;
	private AgentsheetsGallery gallery;
	private ToolPalette tools;
	private ColorPalette colorPalette;

	/** The worksheet file shown now. */
	String XMLWorksheet;
	/** Read from a worksheet file and written back unchanged. */
	int xmlX, xmlY, xmlWidth, xmlHeight;

	private final AttributeSet properties = new AttributeSet();
	private SimContext simContext;
	private AttributeEditor attributeEditor;
	private PropertyEditor propertyEditor;
	private ActionListener resetListeners;

	/**
	 * Starts the program: args[0] is a parameter file whose entries, named as in Constants, become
	 * the applet's parameters.
	 */
	public static void main(String[] args) throws IOException {
		// The parameter file is required; closing the window stops and destroys the applet before
		// the program exits.
		final AgentsheetsSubstrate substrate = startInFrame(args[0]);
		((Frame) substrate.getParent()).addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				substrate.stop();
				substrate.destroy();
				System.exit(0);
			}
		});
	}

	static AgentsheetsSubstrate startInFrame(String parameterFile) throws IOException {
		Properties parameters = new Properties();
		InputStream in = new FileInputStream(parameterFile);
		// The file is closed even when loading fails.
		try {
			parameters.load(in);
		} finally {
			in.close();
		}
		AgentsheetsStub stub = new AgentsheetsStub();
		for (Enumeration e = parameters.propertyNames(); e.hasMoreElements(); ) {
			String name = (String) e.nextElement();
			stub.setParameter(name, parameters.getProperty(name));
		}
		AgentsheetsSubstrate substrate = new AgentsheetsSubstrate();
		// The stub must be set before any parameter is read, including the frame title below.
		substrate.setStub(stub);
		Frame frame = new Frame(substrate.getStringParam(Constants.AP_WS_TITLE, ""));
		frame.add(substrate);
		// init and start run in applet order before pack, so the frame is sized from the built
		// components.
		substrate.init();
		substrate.start();
		frame.pack();
		frame.setVisible(true);
		return substrate;
	}

	//
	// Parameters
	//

	String getStringParam(String name, String defaultValue) {
		String value = getParameter(name);
		return (value == null) ? defaultValue : value.trim();
	}

	boolean getBoolParam(String name, boolean defaultValue) {
		String value = getParameter(name);
		// Only "true", in any case, gives true; every other given text gives false.
		return (value == null) ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
	}

	private int getIntParam(String name, int defaultValue, int max) {
		// A value above max is cut to max; text that is not a number throws NumberFormatException.
		return Math.min(Integer.parseInt(getStringParam(name, String.valueOf(defaultValue))), max);
	}

	//
	// Applet life cycle
	//

	public void init() {
		CustomPanel.setDefaultBackground(new Color(220, 220, 220));
		// Must run first: the cell size is read from depiction 0, so depictions.txt needs at least
		// one valid line.
		int families = loadDepictions();
		int cellWidth = Agent.allDepictions[0].getWidth(null);
		int cellHeight = Agent.allDepictions[0].getHeight(null);

		worksheet = new AgentsheetsWorksheet(getIntParam(Constants.AP_WORKSHEET_ROWS, 10, Constants.MAX_WS_ROWS),
				getIntParam(Constants.AP_WORKSHEET_COLS, 10, Constants.MAX_WS_COLS), cellWidth, cellHeight, this);
		gallery = new AgentsheetsGallery(1, families, cellWidth, cellHeight, this);
		// gallery.xml must place at least one agent, or firstElement throws.
		xmlLoader.loadGallery(this, ResLoader.getResourceAsStream("gallery.xml", this));
		Agent first = (Agent) gallery.agentList.firstElement();
		// The first gallery agent starts highlighted and current, so there is always an agent to
		// place.
		first.highlight = true;
		gallery.setCurrentAgent(first);
		tools = new ToolPalette(24, 24, this, getStringParam(Constants.AP_DEFAULT_TOOL, "point"));
		colorPalette = new ColorPalette(1, COLORS.length, cellWidth, cellHeight, this, COLORS, COLORS.length);
		controls = new ControlPanel(this);
		XMLWorksheet = getStringParam(Constants.AP_DEFAULT_WS, "");

		setLayout(new BorderLayout());
		// When AllWorksheets is absent, the list holds just the default worksheet.
		StringTokenizer names = new StringTokenizer(getStringParam(Constants.AP_ALL_WS, XMLWorksheet),
				Constants.WS_SEPARATOR);
		String[] worksheetFiles = new String[names.countTokens()];
		for (int i = 0; i < worksheetFiles.length; i++)
			worksheetFiles[i] = names.nextToken().trim();
		add(new WorksheetPanel(getStringParam(Constants.AP_WS_TITLE, ""), worksheet, tools,
				getBoolParam(Constants.AP_SHOW_TOOLS, true), getBoolParam(Constants.AP_SHOW_DROP_MENU, true),
				worksheetFiles, XMLWorksheet), BorderLayout.CENTER);
		Panel south = new CustomPanel();
		south.setLayout(new BorderLayout());
		if (getBoolParam(Constants.AP_SHOW_GALLERY, true)) {
			Panel galleryPanel = new CustomPanel();
			galleryPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			galleryPanel.add(new Label(getStringParam(Constants.AP_GALLERY_TITLE, "")));
			galleryPanel.add(gallery);
			galleryPanel.add(colorPalette);
			south.add(galleryPanel, BorderLayout.NORTH);
		}
		if (controls.isControlVisible())
			south.add(controls, BorderLayout.SOUTH);
		add(south, BorderLayout.SOUTH);

		// Last, once the worksheet and control panel exist.
		loadPropertysheet();
	}

	/**
	 * Reads depictions.txt, one depiction a line: family, depiction, connectivity. The families
	 * stand in one block each. Returns the number of families.
	 */
	private int loadDepictions() {
		Vector lines = new Vector();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					ResLoader.getResourceAsStream("depictions.txt", this), Constants.ENCODING));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				StringTokenizer fields = new StringTokenizer(line);
				// Lines without exactly three whitespace-separated fields, such as blank ones, are
				// skipped.
				if (fields.countTokens() == 3)
					lines.addElement(new String[] { fields.nextToken(), fields.nextToken(), fields.nextToken() });
			}
			in.close();
		} catch (IOException ex) {
			throw new IllegalStateException("Cannot read depictions.txt: " + ex);
		}
		int count = lines.size();
		Agent.numberDepictions = count;
		Agent.depictionNames = new String[count];
		Agent.familyStart = new int[count];
		Agent.familyEnd = new int[count];
		Agent.allDepictions = new Image[count];
		Agent.depictions.clear();
		// The connectivity of each depiction is recorded through an agent made for all count
		// depictions.
		Agent table = new Agent(count);
		int families = 0;
		for (int i = 0; i < count; i++) {
			String[] fields = (String[]) lines.elementAt(i);
			Agent.depictionNames[i] = fields[1];
			// A family continues only while consecutive lines share its name; the same name after
			// another family starts a new block and is counted again.
			if (i > 0 && fields[0].equals(((String[]) lines.elementAt(i - 1))[0]))
				Agent.familyStart[i] = Agent.familyStart[i - 1];
			else {
				Agent.familyStart[i] = i;
				families++;
			}
			table.setConnectivity(i, (byte) Integer.parseInt(fields[2]));
			Agent.allDepictions[i] = ResLoader.loadImageFully(fields[1] + ".gif", this);
		}
		// Walking backwards, each depiction inherits the end of the next one in its block.
		// Families A, A, B give familyStart 0, 0, 2, familyEnd 1, 1, 2, and a result of 2.
		for (int i = count - 1; i >= 0; i--)
			Agent.familyEnd[i] = (i + 1 < count && Agent.familyStart[i + 1] == Agent.familyStart[i])
					? Agent.familyEnd[i + 1] : i;
		return families;
	}

	/** Starts the simulation thread, stopped, or running when AutoStart is set. */
	public void start() {
		worksheet.initializeThread(new Thread(worksheet));
		// The new thread is put in the stopped state exactly as a Stop click would, so the control
		// panel shows it consistently.
		stopSimulation();
		if (getBoolParam(Constants.AP_AUTOSTART, false))
			clickControl(ControlPanel.RUN);
	}

	public void stop() {
		worksheet.terminateThread();
		PlotWindow.closeAllWindows();
		// The editors are made lazily and may not exist.
		if (attributeEditor != null)
			attributeEditor.close();
		if (propertyEditor != null)
			propertyEditor.close();
	}

	//
	// The parts
	//

	AgentsheetsWorksheet _getWorksheet() {
		return worksheet;
	}

	AgentsheetsGallery _getGallery() {
		return gallery;
	}

	Agentsheet _getTools() {
		return tools;
	}

	ControlPanel getControls() {
		return controls;
	}

	/** The colour picked in the colour palette. */
	Color _getColor() {
		return colorPalette.getCurrentColor();
	}

	byte _getCurrentTrigger() {
		return tools.getTriggerValue();
	}

	byte _getCurrentToolValue() {
		return tools.getToolValue();
	}

	/** Places a new agent of the named class on the worksheet; null when there is no such class. */
	public Agent addWorksheetAgent(String className, int row, int column, int depiction) {
		return addAgent(worksheet, className, row, column, depiction);
	}

	public Agent addGalleryAgent(String className, int row, int column, int depiction) {
		return addAgent(gallery, className, row, column, depiction);
	}

	private Agent addAgent(Agentsheet sheet, String className, int row, int column, int depiction) {
		Agent agent;
		try {
			// Any failure, including a class that is not an Agent, is reported with the display
			// form of the name and no agent is placed.
			agent = (Agent) Class.forName(className).newInstance();
		} catch (Exception ex) {
			printError(rsc.str("92", new Object[] { NameUtils.decode(className) }));
			return null;
		}
		// The agent learns its sheet and cell before it gets a depiction and is shown.
		agent.initializeAgent(row, column, sheet);
		agent.setCurrentDepiction(depiction);
		sheet.addAgent(row, column, agent);
		return agent;
	}

	//
	// Messages and simulation control
	//

	public void printStatus(String message) {
		controls.writeMessage(message);
	}

	public void printError(String message) {
		controls.writeErrorMessage(message);
	}

	private void clickControl(int id) {
		// Pressed then clicked, in the order the control panel sees a real click.
		controls.controlPressed(id);
		controls.controlClicked(id);
	}

	/** Stops the simulation as if Stop were clicked. */
	public void stopSimulation() {
		clickControl(ControlPanel.STOP);
	}

	/** Runs one cycle as if Step were clicked. */
	public void stepSimulation() {
		clickControl(ControlPanel.STEP);
	}

	public void addResetListener(ActionListener l) {
		// Listeners are chained by the multicaster; the field stays null until the first one is
		// added.
		resetListeners = AWTEventMulticaster.add(resetListeners, l);
	}

	void fireResetAction() {
		if (resetListeners != null)
			resetListeners.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "reset"));
	}

	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		// Makes Component's protected method public so other classes can fire changes on the
		// applet.
		super.firePropertyChange(propertyName, oldValue, newValue);
	}

	//
	// Worksheets and simulation properties
	//

	void setCurrentWorksheet(String worksheetFile) {
		// Only records the file name; loading it is done elsewhere.
		XMLWorksheet = worksheetFile;
	}

	void loadPropertysheet() {
		xmlLoader.loadPropertysheet(this, getStringParam(Constants.AP_SIMPROPS, ""));
	}

	public void setProperty(String name, float value) {
		properties.setAttribute(name, value);
	}

	public Attribute getPropertyObject(String name) {
		return properties.getAttribute(name);
	}

	public Attribute[] getAllProperties() {
		return properties.getAllAttributes();
	}

	AttributeSet getPropertySet() {
		return properties;
	}

	//
	// Host and editors
	//

	public SimContext getSimContext() {
		return simContext;
	}

	public void setSimContext(SimContext context) {
		simContext = context;
	}

	AttributeEditor getAttributeEditor() {
		return attributeEditor;
	}

	AttributeEditor showAttributeEditor() {
		if (attributeEditor == null) {
			Agent current = worksheet.getCurrentAgent();
			// The editor is bound once, to the worksheet's current agent, or to none when that
			// agent is not an ActiveAgent; later calls reuse it.
			attributeEditor = new AttributeEditor((current instanceof ActiveAgent) ? (ActiveAgent) current : null);
		}
		attributeEditor.showIt();
		return attributeEditor;
	}

	PropertyEditor showPropertyEditor() {
		if (propertyEditor == null)
			propertyEditor = new PropertyEditor(this);
		propertyEditor.showIt();
		return propertyEditor;
	}
}
