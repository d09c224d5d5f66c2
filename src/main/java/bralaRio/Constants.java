package bralaRio;

import java.awt.Color;

/** A conglomeration of constants which are used to persist an
  *  agentsheet's state.
  */

public final class Constants {
    
    //
    // Constants for config file
    //
    public static final String AP_WORKSHEET_ROWS        = "WorksheetRows";
    public static final String AP_WORKSHEET_COLS        = "WorksheetColumns";
    public static final String AP_DEFAULT_WS            = "DefaultWorksheet";
    public static final String AP_ALL_WS                = "AllWorksheets";
    public static final String AP_WS_TITLE              = "WorksheetTitle";
    
    /**
     * The string values, not the field names, appear in config files, so changing one stops
     * existing files from being read.
     */
    public static final String AP_SHOW_DROP_MENU        = "ShowDropDownMenu";
    public static final String AP_SHOW_GALLERY          = "ShowGallery";
    public static final String AP_GALLERY_TITLE         = "GalleryTitle";
    public static final String AP_SHOW_TOOLS            = "ShowTools";
    public static final String AP_DEFAULT_TOOL          = "DefaultTool";
    public static final String AP_SHOW_BUTTONS          = "ShowButtons";
    public static final String AP_SHOW_MSGBOX           = "ShowMessageBox";
    public static final String AP_SHOW_SPEED_CTRL       = "ShowSpeedControl";
    
    public static final String AP_AUTOSTART             = "AutoStart";
    
    public static final String AP_SIMPROPS              = "SimulationProperties";
    public static final String AP_AGENTS_DRAGGABLE      = "AgentsDraggable";    
    public static final String AP_AGENTS_SELECTABLE	= "AgentsSelectable";
    public static final String AP_AGENTS_CHANGEABLE     = "AgentsChangeable";
    

    /** Separator between names of worksheets in the worksheet list. */
    public static final String WS_SEPARATOR = ":";

    /** Maximum number of rows allowed in a worksheet. */
    public static final int MAX_WS_ROWS = 100;
    /** Maximum number of columns allowed in a worksheet. */
    public static final int MAX_WS_COLS = 100;

    public static final String VAT_AGENT_TYPE = "visual_agentalk_agent";

    public static final String BG_IMAGE_DIR = "backgrounds/";  // the folder containing the bg images.

    public static final String AUDIO_EXT = "au";	// Sun audio file format
    /**
     * This gives ".au", built from AUDIO_EXT so the two always agree.
     */
    public static final String DOT_AUDIO_EXT = "." + AUDIO_EXT;

    // No ctor
    private Constants() {
    }
    
    /**
     * This field is not final, so it can be reassigned at run time. Views read it each time their
     * selection changes.
     */
    public static Color HILIGHT_COLOR 
        = new Color(128, 255, 128);    // middle green

    public static final String SPEC_VERSION	= "2.0";
    public static final String ENCODING		= "UTF-8";
    /**
     * The declared encoding is built from ENCODING so the declaration follows any change to it.
     */
    public static final String XML_DECL		= "<?xml version=\"1.0\" encoding=\""+Constants.ENCODING+"\"?>";

    /**
     * This is computed once, when the class is loaded.
     */
    public static final boolean IS_MAC_OS = isMacOS();

    private static boolean isMacOS() {
	// This is a case-insensitive substring match on os.name, so "Mac OS X" matches, as does any
	// name containing "mac".
	return System.getProperty("os.name").toLowerCase().indexOf("mac") >= 0;
    }
}
