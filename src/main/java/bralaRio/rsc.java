package bralaRio;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

//==========================================================================================
/** Class rsc provides a convenience interface for accessing resource locales.
*/
//==========================================================================================

final public class rsc {

	static private final ResourceBundle resBundle;

	static {
		// The bundle is loaded once at class initialization. If it is missing, the first use of
		// rsc fails with ExceptionInInitializerError.
		resBundle = ResourceBundle.getBundle("bralaRio.ResBundle");
	}

//-----------------------------------------------------------------------------------------

	private rsc() {
		// Hidden constructor
	}

//-----------------------------------------------------------------------------------------
 /** Return the resource string for the specified key. */
//-----------------------------------------------------------------------------------------

	static public String str(String key) {
		try {
			return(resBundle.getString(key));
		} catch (MissingResourceException ex) {
			// A missing key yields "<undefined>" instead of an exception.
			return("<undefined>");
		}
	}

//-----------------------------------------------------------------------------------------
 /** Return the resource string for the specified key and substitution arguments. */
//-----------------------------------------------------------------------------------------

	static public String str(String key, Object[] args) {
		// Single quotes in the resource act as MessageFormat quotes. Example: "Loaded {0}" with
		// {"a.ws"} gives "Loaded a.ws".
		return(MessageFormat.format(str(key), args));
	}

}
