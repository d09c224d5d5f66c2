package bralaRio;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.Writer;

/**
 * Provides static methods to load Worksheets and Properties in a xml-file 
 * format.
 */
public final class xmlLoader {

	/**
	 * Holds only static methods and is never instantiated.
	 */
	private xmlLoader() {}

	/** 
	 *	Loads the given worksheet from the input stream into the worksheet
	 *  of the given substrate and redraws it.
	 *
	 *  @return	whether the load was successful
	 */
	public static synchronized boolean loadWorksheet(AgentsheetsSubstrate agentSheets, InputStream ins) {
		// Parses by searching forward in a fixed order, so attributes must appear in the order
		// saveWorksheet writes them. Synchronized because the parse state (nextToken and
		// missingDepictionNotified) is static.
		try {

			//To notify about missing depictions only once per load
			missingDepictionNotified = false;

			// Closing pbIns below also closes ins, so on success the caller's stream is consumed
			// and closed.
			PushbackInputStream pbIns = new PushbackInputStream(ins);
			/* The following format is expected (see save for details), which is very similar to HTML:
			<?xml version="1.0" ?>
			<worksheet version="2.0" application="..." x="1" y="2" width="50" height="50">
			<agent name="the_maze" x="3" y="1" depiction="the_maze" active="true" direction="4" color="1" >
			<attribute name="_Example1.The_Suiters_distRight" value="7.7" >
			</agent>
			 ...
			</worksheet> */

			WWWUtilities.findStringInStream("?xml", pbIns);
			// The first "version=" belongs to the xml declaration and the second to the worksheet
			// tag. Both values and the application name are skipped, not read.
			WWWUtilities.findStringInStream("version=", pbIns);
			WWWUtilities.findStringInStream("worksheet", pbIns);
			WWWUtilities.findStringInStream("version=", pbIns);
			WWWUtilities.findStringInStream("application=", pbIns);

			// Read in the order x, y, width, height. Each search only moves forward, so an
			// attribute out of this order is not found.
			agentSheets.xmlX = readIntValue("x", pbIns);
			agentSheets.xmlY = readIntValue("y", pbIns);
			agentSheets.xmlWidth = readIntValue("width", pbIns);
			agentSheets.xmlHeight = readIntValue("height", pbIns);

			// Background is optional and, as saveWorksheet writes it, follows height.
			nextToken = WWWUtilities.readToken(pbIns);

			if(nextToken.equalsIgnoreCase("background")){
				WWWUtilities.findStringInStream("=", pbIns);
				String backgroundImageName = WWWUtilities.readString(pbIns);
				agentSheets._getWorksheet().loadBackground(backgroundImageName);
			}

			nextToken = WWWUtilities.beginTag(pbIns);

			// loadAgent advances nextToken itself; the loop ends at the first tag other than
			// agent.
			while(nextToken.equalsIgnoreCase("agent")){
				loadAgent(agentSheets, pbIns);
			}
			pbIns.close();
		}
		catch(Exception e)  {
			e.printStackTrace();
			System.err.println("Error loading Worksheet");
			return false;
		}
		
		// Reached only after a full parse. On failure no redraw happens, and agents added before
		// the error stay in the worksheet.
		Agentsheet worksheet = agentSheets._getWorksheet();
		worksheet.invalidateAll();
		worksheet.redrawInvalidRegion();
		return true;
	}

	//To notify missing depictions only 1 time so as not to disturb end-user with many messages!
	private static boolean missingDepictionNotified;

	/** Loads the given worksheet.  The file must be in the resource bundle 
	 *  for the application. The file name must be relative to directory where the resource
	 *  bundle is located.
	 */
	public static boolean loadWorksheet(AgentsheetsSubstrate agentSheets, String fileName) {
		// An empty name returns false without looking up a resource.
		if (fileName.length() == 0) {return false;}

		// A missing resource yields null here and is reported as a failed load. The stream is
		// closed on a failed load too.
		try (InputStream ins = ResLoader.getResourceAsStream(fileName, agentSheets)) {
			if (ins == null) {System.err.println("Error loading " + fileName); return false; }
			return loadWorksheet(agentSheets, ins);
		}
		catch (Exception e) {
			System.err.println("Error loading Worksheet: " + e.getMessage());
			return false;
		}
	}

	private static void loadAgent(AgentsheetsSubstrate agentSheets, PushbackInputStream pbIns) throws Exception {
		// Expected order: name, x, y, then optional depiction, active, direction, color. Each
		// optional attribute is recognized only when the token just read names it, so they must
		// keep this order.
		String name = NameUtils.encode(readValue("name", pbIns));

		int column = readIntValue("x", pbIns);
		int row = readIntValue("y", pbIns);

		// The depiction attribute is optional; it defaults to the agent name
		String depictionName;
		nextToken = WWWUtilities.readToken(pbIns);
		if (nextToken.equalsIgnoreCase("depiction")) {
			WWWUtilities.findStringInStream("=", pbIns);
			depictionName = NameUtils.encode(WWWUtilities.readString(pbIns));
			nextToken = WWWUtilities.readToken(pbIns);
		} else {
			depictionName = name;
		}

		// Check to make sure that the depiction is present
		int depiction = Agent.getDepictionIndex(depictionName);
		// Only the first missing depiction per load is reported; later ones fall back silently.
		// The fallback index for the agent name is not checked for -1 again.
		if (depiction == -1) {
			if (!missingDepictionNotified) {
				String errorMsg = "Missing depiction " + '"' + depictionName + '"';
				agentSheets.controls.writeMessage(errorMsg);
				missingDepictionNotified = true;
			}
			// Resets the depiction to default when report the error
			depiction = Agent.getDepictionIndex(name);
		}

		// Optional active flag, defaults to true
		boolean active;
		if (nextToken.equalsIgnoreCase("active")) {
			WWWUtilities.findStringInStream("=", pbIns);
			active = WWWUtilities.readBoolean(pbIns);
			nextToken = WWWUtilities.readToken(pbIns);
		} else {
			active = true;
		}
		
		// Optional direction, defaults to 4
		int theDirection;
		if(nextToken.equalsIgnoreCase("direction")){
			WWWUtilities.findStringInStream("=", pbIns);
			theDirection = WWWUtilities.readQuotedInt(pbIns);
			nextToken = WWWUtilities.readToken(pbIns);
		} else {
			theDirection = 4;
		}
		
		// Optional color, -1 when absent
		int color;
		// Color is the last optional attribute, so no further token is read after it.
		if (nextToken.equalsIgnoreCase("color")) {
			WWWUtilities.findStringInStream("=", pbIns);
			color = WWWUtilities.readQuotedInt(pbIns);
		} else {
			// A stored color of -1 is treated the same as no color.
			color = -1;
		}

		WWWUtilities.findStringInStream(">", pbIns);
		// The tag after the agent's opening tag is read before the agent is created. Both the
		// attribute loop below and the caller's loop start from it.
		nextToken = WWWUtilities.beginTag(pbIns);
		// Takes row before column, the reverse of the x, y pair read above.
		Agent newAgent = agentSheets.addWorksheetAgent(name, row, column, depiction);
		if (newAgent instanceof ActiveAgent) {
			ActiveAgent activeAgent = (ActiveAgent) newAgent;
			// Values outside -128..127 wrap; 260 becomes 4.
			activeAgent.set_direction((byte) theDirection);
			
			if (color != -1) {
				activeAgent.set_color(color);
			}

			activeAgent.setActive(active);
			boolean attributes = false;
			// Attributes are read only for ActiveAgent instances.
			while (nextToken.equalsIgnoreCase("attribute")) {
				attributes = true;
				loadAttribute(activeAgent, pbIns);
				nextToken = WWWUtilities.beginTag(pbIns);
			}
			// The closing agent tag is skipped only when attributes were read; otherwise the
			// nextToken from the lookahead above stands.
			if (attributes) {
				WWWUtilities.findStringInStream("/agent", pbIns);
				WWWUtilities.findStringInStream(">", pbIns);
				nextToken = WWWUtilities.beginTag(pbIns);
			}
		}
	}

	private static void loadAttribute(ActiveAgent a, PushbackInputStream pbIns) throws Exception {
		// Arguments evaluate left to right, so name must come before value in the tag.
		a.set(readValue("name", pbIns), readFloatValue("value", pbIns));

		WWWUtilities.findStringInStream(">", pbIns);
	}

	/**
	 * A null or blank name and a missing resource both return true. False comes from an error
	 * in the sheet; the load stops at the property that loadProperty could not read.
	 */
	public static boolean loadPropertysheet(AgentsheetsSubstrate agentSheets, String fileName) {
		// read in propertysheets, one by one
		if ((fileName != null) && (!fileName.trim().equals(""))) {
			try (InputStream xmlStream = ResLoader.getResourceAsStream(fileName, agentSheets)) {
				
				/** put a check in here that allows the xml load to fail */
				if(xmlStream == null) {
					return true;
				}
	
				PushbackInputStream pbIns = new PushbackInputStream(xmlStream);
				/* The following format is expected (see save for details):
	
				<propertysheet version="1.0">
					<properties>
						<!-- for each property -->
						<property name="_EnergyStatus" value="0" >
							<plotter interval="1" enabled="true" min="0.0" max="100.0" window="Infinite" representing="Player Energy" color="-16776961">
						</property>
						...
					</properties>
				</propertysheet>
				*/
				nextToken = WWWUtilities.beginTag(pbIns);            // tag 'propertysheet'
				nextToken = WWWUtilities.beginTag(pbIns);            // tag 'properties'
				nextToken = WWWUtilities.beginTag(pbIns);            // first property or '</properties>'
				while (nextToken.equalsIgnoreCase("property")) {
					// loadProperty advances nextToken; the loop ends at the first tag other than
					// property, or at a property it could not read.
					if (!loadProperty(agentSheets, pbIns))
						return false;
				}
				pbIns.close();
			}
			catch(Exception e)  {
				System.err.println("Error loading propertysheet: " + fileName);
				return false;
			}
		}
		return true;
	}

	private static boolean loadProperty(AgentsheetsSubstrate agentSheets, PushbackInputStream pbIns) throws Exception {
		// Expects name, value, input and output in that order, then an optional plotter tag.
		// Errors are printed and turned into false rather than thrown.
		try {
			
			String name = readValue("name", pbIns);
			
			/** Get the last saved value from the xml file */
			float value = readFloatValue("value", pbIns);
			
			/** Create the property and assign the saved value */
			agentSheets.setProperty(name, value);

			Attribute prop = agentSheets.getPropertyObject(name);
			prop.setInput(readBooleanValue("input", pbIns));
			prop.setOutput(readBooleanValue("output", pbIns));

			WWWUtilities.findStringInStream(">", pbIns);

			// if there is a plotter, read it in
			nextToken = WWWUtilities.beginTag(pbIns);
			// Matched case-sensitively.
			if (nextToken.equals("plotter")) {
				// Arguments evaluate left to right, so the plotter attributes must appear as
				// enabled, min, max, window, representing, color. Attributes in between, such as
				// interval, are passed over by the searches. Color(int) uses the low 24 bits and
				// is always opaque, so -1 gives white.
				prop.getPlotParameters().set(readBooleanValue("enabled", pbIns),
				readFloatValue("min", pbIns),
				readFloatValue("max", pbIns),
				readValue("window", pbIns),
				readValue("representing", pbIns),
				new Color(readIntValue("color", pbIns)));

				// Skips the rest of the property, including the plotter tag's end.
				WWWUtilities.findStringInStream("</property>", pbIns);
				nextToken = WWWUtilities.beginTag(pbIns);        // next property or '</properties>'
			}
		}
		catch(Exception e)  {
			e.printStackTrace();
			System.err.println("Error loading a simulation property");
			return false;
		}
		return true;
	}

	/**
	 * Shared lookahead for all parse methods. Each helper leaves it at the next tag its caller
	 * tests.
	 */
	private static String nextToken;

	/** @return whether the worksheet was written */
	public static boolean saveWorksheet(AgentsheetsSubstrate as, Writer w) {
		// Writes the layout loadWorksheet expects. The caller owns w: it is neither flushed nor
		// closed here. An IOException is printed and returns false.
		AgentsheetsWorksheet theWorksheet = as._getWorksheet();
		int rows = theWorksheet.rows;
		int cols = theWorksheet.columns;
		AgentStack[][] sheet = theWorksheet.agents;
		
		try {
			String applicationName = "unknown";
			SimContext authoring = as.getSimContext();
			if (authoring != null) applicationName = authoring.getApplicationName();

			w.write(Constants.XML_DECL + "\n");

			w.write("<worksheet version=\"" + Constants.SPEC_VERSION + "\" application=\"" + applicationName + "\" " + "x=\"");
			w.write(Integer.toString(as.xmlX));
			w.write("\" y=\"");
			w.write(Integer.toString(as.xmlY));
			w.write("\" width=\"");
			w.write(Integer.toString(as.xmlWidth));
			w.write("\" height=\"");
			w.write(Integer.toString(as.xmlHeight));

			// Written only when present, after height, where loadWorksheet looks for it.
			if(theWorksheet.hasBackground()){
			    w.write("\" background=\"");
			    w.write(theWorksheet.getBackgroundImageName());
			}

			w.write("\">\n");

			// Cells are written row by row; each AgentStack writes its own agent elements.
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < cols; j++) {
					sheet[i][j].saveAsXML(w);
				}
			}
			w.write("</worksheet>\n"); // new line
		} catch (IOException e) {
			System.out.println("Error saving worksheet: "+e);
			return false;
		}
		return true;
	}

	//Below is for saving and loading gallery
	/** @return whether the load was successful */
	public static boolean loadGallery(AgentsheetsSubstrate agentSheets, InputStream ins) {
		// Errors are printed and return false. Closing pbIns also closes ins.
		try {
			PushbackInputStream pbIns = new PushbackInputStream(ins);
			WWWUtilities.findStringInStream("gallery", pbIns);
			nextToken = WWWUtilities.beginTag(pbIns);

			while (nextToken.equalsIgnoreCase("agent")) {
				loadGalleryAgent(agentSheets, pbIns);
				// Unlike the worksheet loop, this loop advances nextToken itself.
				nextToken = WWWUtilities.beginTag(pbIns);
			}
			pbIns.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	private static void loadGalleryAgent(AgentsheetsSubstrate agentsheets, PushbackInputStream pbIns) throws Exception {

		// Gallery agents carry name, x, y and an optional depiction, with no attributes or nested
		// tags.
		String name = NameUtils.encode(readValue("name", pbIns));

		int column = readIntValue("x", pbIns);
		int row = readIntValue("y", pbIns);

		// The depiction attribute is optional; it defaults to the agent name
		String depictionName;
		// If this token is not depiction, it is consumed anyway and parsing skips to the tag end.
		nextToken = WWWUtilities.readToken(pbIns);
		if (nextToken.equalsIgnoreCase("depiction")) {
			WWWUtilities.findStringInStream("=", pbIns);
			depictionName = NameUtils.encode(WWWUtilities.readString(pbIns));
		} else {
			depictionName = name;
		}

		WWWUtilities.findStringInStream(">", pbIns);

		// Not checked for -1, unlike worksheet agents.
		int depiction = Agent.getDepictionIndex(depictionName);

		agentsheets.addGalleryAgent(name, row, column, depiction);
	}

	/** @return whether the gallery was written */
	public static boolean saveGallery(AgentsheetsSubstrate agentsheets, Writer w) {
		// Same row-by-row layout as saveWorksheet, wrapped in a gallery element. The caller owns
		// w.
		AgentsheetsGallery gallery = agentsheets._getGallery();
		int rows = gallery.rows;
		int cols = gallery.columns;
		AgentStack[][] agents = gallery.agents;

		try {
			w.write("<gallery>\n");
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < cols; j++) {
					agents[i][j].saveAsXML(w);
				}
			}
			w.write("</gallery>\n");
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/** Reads the value of the attribute/string pair with the given name from the input */
	public static String readValue(String name, PushbackInputStream input) throws IOException, WWWUtilitiesException {
		// Searches forward for the name followed by "=", skipping everything before it.
		WWWUtilities.findStringInStream(name + "=", input);
		return WWWUtilities.readString(input);
	}

	/** Reads the quoted integer value of the attribute/string pair with the given name from the input */
	public static int readIntValue(String name, PushbackInputStream input) throws IOException, WWWUtilitiesException {
		WWWUtilities.findStringInStream(name + "=", input);
		return WWWUtilities.readQuotedInt(input);
	}

	/** Reads the quoted float value of the attribute/string pair with the given name from the input */
	public static float readFloatValue(String name, PushbackInputStream input) throws IOException, WWWUtilitiesException {
		WWWUtilities.findStringInStream(name + "=", input);
		return WWWUtilities.readQuotedFloat(input);
	}

	/** Reads the quoted boolean value of the attribute/string pair with the given name from the input */
	public static boolean readBooleanValue(String name, PushbackInputStream input) throws IOException, WWWUtilitiesException {
		WWWUtilities.findStringInStream(name + "=", input);
		// Boolean.valueOf is true only for "true", ignoring case; any other text gives false.
		return Boolean.valueOf(WWWUtilities.readString(input)).booleanValue();
	}
}
