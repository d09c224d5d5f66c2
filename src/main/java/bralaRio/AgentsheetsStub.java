package bralaRio;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.Hashtable;

/** 
 * This class implements an AppletStub whose parameters can be set
 * from code with setParameter() and read back with getParameter().
 * Parameter names are case-insensitive.
 */
public class AgentsheetsStub implements AppletStub {
    Hashtable params = new Hashtable(10);

    /** 
     * Set parameter. The name is stored in lowercase to ensure case-free names.
     */
    public void setParameter(String name, String value) {
	// Hashtable rejects a null key or value with a NullPointerException.
	if (name != null) name = name.toLowerCase();
	params.put(name, value);
    }

    /** 
     * Get parameter.
     */
    public String getParameter(String name) {
	// The same lowercasing lets "Width" find a value set as "width".
	if (name != null) name = name.toLowerCase();
	return (String)params.get(name);
    }

    /** 
     * Applet resize is a no-op method for stubs.
     */
    public void appletResize(int width, int height) {}

    /**
     * No applet context is available.
     */
    public AppletContext getAppletContext() {
        // Callers must cope with null here, as with both URLs below.
        return null;
    }
  
    public URL getCodeBase() { return null; }
    public URL getDocumentBase() { return null; }
    public boolean isActive() { return true; }

}
