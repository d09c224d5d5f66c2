package bralaRio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 *	Package contains package-visible utility functions, IO parsing and HTML skipping functions.
 */

final public class WWWUtilities {

	private WWWUtilities() {}


// ----- Parsing Functions -----

	/**	findStringInStream is a case-insensitive function which
		searches the stream for a given string, throwing an exception
		if the string was not found.
		The string may contain '*', which is a wild card that
		matches any number of characters.
	**/
	static public void findStringInStream(String searchString,
	                                       InputStream theStream) throws IOException, WWWUtilitiesException {
		// searchString must be non-empty, since charAt(0) is read before any length check. Each
		// byte read is treated as one char, so only single-byte characters can match.
		int Index = 0;
		int SubIndex = 0;
		boolean Searching = true;
		boolean Found = false;
		
		searchString = searchString.toUpperCase();

		while(Searching) {

			// Wildcard?
			if(searchString.charAt(Index) == '*') {
				// SubIndex marks the position just after the latest '*', and a mismatch restarts
				// matching there. A trailing '*' succeeds without reading more input.
				Index++;
				SubIndex = Index;
				if(Index == searchString.length()) {
					Searching = false;
					Found = true;
				}
			}

			else {

				// Read an input character.
				int nextInt = theStream.read();
				if(nextInt == -1) {
					Searching = false;
				}
				else {
					char nextChar = (char)nextInt;
					nextChar = Character.toUpperCase(nextChar);
					
					// On a mismatch, matching resumes with what was read since SubIndex, the
					// mismatching character included (see restartIndex).
					if(nextChar == searchString.charAt(Index)) {
						Index++;
						if(Index == searchString.length()) {
							Searching = false;
							Found = true;
						}
					}
					else
						Index = restartIndex(searchString, SubIndex, Index, nextChar);
				}   // If no EOF
			}  // if not *
		}

		// On success the stream is left just past the last matched character. On failure it has
		// been read to EOF.
		if(!Found)
			throw new WWWUtilitiesException();

	}   // findStringInStream

	
	/**	findStringInHtmlContent is a case-insensitive function which
		searches the stream for a given string, skipping all html tags
		within the stream.
	**/
	
	static public void findStringInHtmlContent(String target,
	     PushbackInputStream ins) throws IOException, WWWUtilitiesException {
	     	// Matching works as in findStringInStream, but tags are skipped. Index is kept across
	     	// a tag, so a match may span one.
	     	int Index = 0;
	     	int SubIndex = 0;
	     	boolean Searching = true;
	     	boolean Found = false;
	     	
		target = target.toUpperCase();

		// Skip initial tags
		skipHtmlTags(ins);

		while(Searching) {

			// Wildcard?
			if(target.charAt(Index) == '*') {
				Index++;
				SubIndex = Index;
				if(Index == target.length()) {
					Searching = false;
					Found = true;
				}
			}

			else {

				// Read an input character.
				int nextInt = ins.read();
				if(nextInt == -1) {
					Searching = false;
				}
				else {

					// Start of HTML tag?
					char nextChar = (char)nextInt;
					if(nextChar == '<') {

						// Skip over it
						ins.unread(nextInt);
						skipHtmlTags(ins);

					}
					else {
					
						// Else regular processing
						nextChar = Character.toUpperCase(nextChar);
					
						if(nextChar == target.charAt(Index)) {
							Index++;
							if(Index == target.length()) {
								Searching = false;
								Found = true;
							}
						}
						else
							Index = restartIndex(target, SubIndex, Index, nextChar);

					}
				}   // If no EOF
			}  // if not *
		}

		if(!Found)
			throw new WWWUtilitiesException();

	}   // findStringInHtmlContent


	/**	After a mismatch at Index, the index to go on from: the longest tail of the characters
		read since SubIndex, nextChar included, that begins the pattern at SubIndex again.
		Searching "ab" in "aab", the second 'a' starts the match anew.
	**/

	static private int restartIndex(String searchString, int SubIndex, int Index, char nextChar) {
		String read = searchString.substring(SubIndex, Index) + nextChar;
		while(!searchString.startsWith(read, SubIndex))
			read = read.substring(1);
		return(SubIndex + read.length());
	}


	/**	Read an alphanumeric token, skipping whitespace.
		Leaves the delimiter character in the stream.
	**/

	static public String readToken(PushbackInputStream pbIS)
	               throws IOException, WWWUtilitiesException
	{
		// This may return "" when the first non-white character is not a letter or digit. EOF
		// before a delimiter throws, even if part of a token was read.
		String token = "";
	
		boolean Searching = true;
		skipWhiteSpace(pbIS);

		while(Searching) {
			int nextInt = pbIS.read();
			if(nextInt == -1)
				throw new WWWUtilitiesException();
			char nextChar = (char)nextInt;
			if(Character.isLetterOrDigit(nextChar))
				token += nextChar;
			else {
				Searching = false;
				pbIS.unread(nextInt);
			}
		}
		
		return(token);
		
	}


	/**	beginTag() skips to the next '<' and returns the tag name that follows it.
	**/
	

	static public String beginTag(PushbackInputStream pbIS)
	                 throws IOException, WWWUtilitiesException {
		// Example: "<table border=1>" yields "table" and leaves " border=1>" in the stream. "</p>"
		// yields "" because '/' ends the token.
		findStringInStream("<", pbIS);
		return(readToken(pbIS));
		}


	/**	skipHtmlTags() skips over HTML tags and the whitespace between them,
		leaving the first content character in the stream.
	**/

	static public void skipHtmlTags(PushbackInputStream ins) throws IOException, WWWUtilitiesException {
	
		// EOF ends skipping without error. Only space, CR and LF count as whitespace here; a tab
		// is treated as content.
		boolean Skipping = true;
		boolean Inside = false;
		int nestedLevel = 0;

		while(Skipping) {

			int nextInt = ins.read();
			if(nextInt == -1) {
				Skipping = false;
			}
			else {

				if(Inside) {

					// nestedLevel counts '<' inside a tag, so "<a <b>>" is skipped whole. A '>'
					// outside any tag is discarded.
					if(((char)nextInt) == '<')
						nestedLevel++;
					else if(((char)nextInt) == '>') {
						nestedLevel--;
						if(nestedLevel == 0)
							Inside = false;
					}
				}
				else {
					char nextChar = (char)nextInt;

					switch(nextChar) {
					case '<':
					      	Inside = true;
					      	nestedLevel++;
					      	break;
					case ' ':
					      	break;
					case '\r':
					      	break;
					case '\n':
					      	break;
					case '>':
					      	break;
					default:
					      	// It's content, so push it back and return
					      	ins.unread(nextChar);
					      	Skipping = false;
					      	break;
					}
				}

			}  // Not EOF
		}

		return;
	}  // skipHtmlTags
		

// ----- Parsing Functions -----

	/*	readFloat() reads a float value from the stream.
	*/
	
	static public float readFloat(PushbackInputStream pbIS)
	                    throws IOException, WWWUtilitiesException
	{
		String floatString = "";
		boolean Reading = true;
		boolean Error = false;
		boolean EOF = false;
        boolean Period = false;
		
		// Begin the read

		int nextInt = pbIS.read();
		Error = nextInt == -1;
		char nextChar = (char)nextInt;
		
		while(!Error) {
			if(Character.isDigit(nextChar) || nextChar == '-')
				break;
			else {
				nextInt = pbIS.read();
				Error = nextInt == -1;
				nextChar = (char)nextInt;
			}
		}

		if(!Error) {

			floatString += nextChar;
			nextInt = pbIS.read();
			EOF = nextInt == -1;
			nextChar = (char)nextInt;
			
			while(Reading && !EOF) {

				if(Character.isDigit(nextChar))
					floatString += nextChar;
				else if(!Period && nextChar == '.') {
					floatString += nextChar;
					Period = true;
				}
				else if(nextChar == '-') {				// handle minus sign
					floatString += nextChar;
				}
				else if((nextChar == 'E') || (nextChar == 'e')) {		// handle exponents
					floatString += nextChar;
				}
				else if(nextChar != ',') {
					pbIS.unread(nextChar);
					Reading = false;
				}

				if(Reading) {
					nextInt = pbIS.read();
					EOF = nextInt == -1;
					nextChar = (char)nextInt;
				}
			}    // While more chars

		}   // if not EOF
		
		// Example: "x=-1,234.5e3;" builds "-1234.5e3", which is -1234500.0, and leaves ';' in the
		// stream. A malformed string such as "-" or "1-2" makes Float.valueOf throw
		// NumberFormatException, not WWWUtilitiesException.
		if(Error)
			throw new WWWUtilitiesException();
		else
			return(Float.valueOf(floatString).floatValue());
			
	}   // readFloat
	


	/**
	 * Expects the value wrapped in quotes with optional whitespace inside, as in " 2.5 ".
	 */
	static public float readQuotedFloat(PushbackInputStream pbIS) throws IOException, WWWUtilitiesException {
		beginRead(pbIS);
		float theFloat = readFloat(pbIS);
		endRead(pbIS);
		return(theFloat);
	}
	
	

	/*	readInt() reads an integer with an optional leading minus sign from the
		stream, leaving the first non-digit character in the stream.  Throws an
		exception if EOF occurs.
	*/
	
	static public int readInt(PushbackInputStream pbIS)
	                    throws IOException, WWWUtilitiesException {

		String intString = "";
		boolean reading = true;
		boolean error = false;
		boolean Minus = false;
		
		// Begin the read

		while(reading) {

			// No leading characters are skipped. If the first is neither a digit nor '-',
			// intString stays "" and Integer.valueOf throws NumberFormatException. EOF throws even
			// after digits were read.
			int nextInt = pbIS.read();
			if(nextInt == -1) {
				error = true;
				reading = false;
			}
			else {
						
				char nextChar = (char)nextInt;
				if(Character.isDigit(nextChar))
					intString += nextChar;
				else if(!Minus && nextChar == '-') {
					intString += nextChar;
					Minus = true;
				}
				else {
					pbIS.unread(nextInt);
					reading = false;
				}

				// Setting Minus after the first character means '-' is accepted only in front:
				// "4-2" reads 4 and leaves '-'.
				Minus = true;
				
     			}    // If not EOF
     		}   // While reading

		if(error)
			throw new WWWUtilitiesException();
		else
			return(Integer.valueOf(intString).intValue());

	}   // readInt


	static public int readQuotedInt(PushbackInputStream pbIS)
                          throws IOException, WWWUtilitiesException {
              // Example: " -42 " in quotes gives -42, and the closing quote is consumed.
              beginRead(pbIS);
              int theInt = readInt(pbIS);
              endRead(pbIS);
              return(theInt);
        }

        
	/**	readString() does the same thing as beginRead, except that everything
		included between the first two quotes is read.
	**/


	static public String readString(PushbackInputStream ins) throws IOException, WWWUtilitiesException {
		boolean error = false;
		boolean reading = true;
              // Bytes are collected raw and decoded as UTF-8 at the end, so multibyte UTF-8 text
              // survives. There is no escape: the first '"' after the opening one ends the string.
              ByteArrayOutputStream buf = new ByteArrayOutputStream();

		// Text before the opening quote is discarded. EOF before either quote throws.
		skipUntil('"', ins);

		while(reading) {
			int nextInt = ins.read();
			if(nextInt == -1) {
				error = true;
				reading = false;
			} else {

				char nextChar = (char)nextInt;
				if(nextChar == '"') {
					reading = false;
				} else if(Character.isDefined(nextChar))
					buf.write(nextChar);
				else {
					error = true;
					reading = false;
				}
			}

		}  // while reading

		if(error) 
			throw new WWWUtilitiesException();
		else return(new String(buf.toByteArray(), "UTF8"));

	}  // readString()



	/*	readBoolean() skips to the next quoted substring in the
		stream, or throws an exception if EOF occurs.  Inside of this quote
		should be one of the string TRUE or FALSE.  A parser is included which
		handles any permutation of the case of a given letter.
	*/
	
	static public boolean readBoolean(PushbackInputStream pbIS) throws IOException, WWWUtilitiesException {

		int Index = 0;
		boolean Searching = true;
		boolean trueFound = false;
		boolean falseFound = false;

		String trueString = "TRUE";
		String falseString = "FALSE";
		
		// Each character must continue TRUE or FALSE, ignoring case, and the first letter decides
		// which one. A non-matching character is consumed and the read fails.
		beginRead(pbIS);

		while(Searching) {
			int nextInt = pbIS.read();
			if(nextInt == -1)
				Searching = false;
			else {

				//	Read an input character.
				char nextChar = (char)nextInt;
				nextChar = Character.toUpperCase(nextChar);
					
				if((Index <= (trueString.length()-1)) && (nextChar == trueString.charAt(Index))) {
					Index++;
					if(Index == trueString.length()) {
						trueFound = true;
						Searching = false;
					}
				}

				else if((Index <= (falseString.length()-1)) && (nextChar == falseString.charAt(Index))) {
					Index++;
					if(Index == falseString.length()) {
						falseFound = true;
						Searching = false;
					}
				}

				else  // Doesn't match either
					Searching = false;

     			}    // If not EOF
     		}   // While searching
     		
		if((!trueFound && !falseFound) || (trueFound && falseFound))
			throw new WWWUtilitiesException();

		else {
			// endRead then allows only whitespace and the closing quote: " True " in quotes gives
			// true, while "Trueish" throws.
			endRead(pbIS);
			return(trueFound);
		}
	}   // readBoolean





// ----- Support functions -----

	/**	This function skips white space in the stream, leaving the first
		non-white-space character in the stream.
	**/

	static public void skipWhiteSpace(PushbackInputStream pbIS)
	throws IOException, WWWUtilitiesException {

		// Unlike skipHtmlTags, EOF here is an error. Character.isWhitespace also covers tabs.
		boolean skipping = true;
		boolean error = false;

		while(skipping) {

			int nextInt = pbIS.read();
			if(nextInt == -1) {
				error = true;
				skipping = false;
			}
			else	{
				char nextChar = (char)nextInt;
				if(!Character.isDefined(nextChar)) {
					error = true;
					skipping = false;
				}
				else { // Character is valid
					if(!Character.isWhitespace(nextChar)) {
						// Stop
						skipping = false;
						pbIS.unread(nextInt);
					}
				}
			}  // If character valid
		}

		if(error)
			throw new WWWUtilitiesException();
	}   // skipWhiteSpace()
	

	
	/**	This function skips characters from the stream until the target
		character is found; the target character is consumed.
	**/

	static public void skipUntil(char theChar, InputStream theStream)
	throws IOException, WWWUtilitiesException {

		// The target character is consumed. EOF before it throws.
		boolean skipping = true;
		boolean error = false;

		while(skipping) {

			int nextInt = theStream.read();
			if(nextInt == -1) {
				error = true;
				skipping = false;
			}
			else	{
				char nextChar = (char)nextInt;
				if(nextChar == theChar)
					skipping = false;
				if(!Character.isDefined(nextChar)) {
					skipping = false;
					error = true;
				}
			}  // If character valid
		}

		if(error)
			throw new WWWUtilitiesException();
	}   // skipUntil()



	static public void beginRead(PushbackInputStream pbIS) throws IOException, WWWUtilitiesException {
		// Leaves the stream at the first non-white character after the opening quote.
		skipUntil('"', pbIS);
		skipWhiteSpace(pbIS);
	}

	static public void endRead(PushbackInputStream pbIS) throws IOException, WWWUtilitiesException {
		skipWhiteSpace(pbIS);
		// The closing quote is consumed.
		int nextInt = pbIS.read();
		if((nextInt == -1) || ((char)nextInt != '"'))
			throw new WWWUtilitiesException();
	}

	
}
