package bralaRio;

/**	A WWWUtilitiesException is thrown when parsing a stream fails.
**/


final public class WWWUtilitiesException extends Exception {

	/**
	 * Both constructors pass through to Exception. The parsers here throw the no-message form.
	 */
	public WWWUtilitiesException() {super();}

	public WWWUtilitiesException(String s) {super(s);}

}
