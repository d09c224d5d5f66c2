/*
 * Checks two static helpers directly, with no window: finding text in the visible content of an
 * HTML stream, skipping tags, and converting key codes both ways with KeyCodes. Each HTML check
 * wraps a string in a PushbackInputStream and then reads the next byte to see where the helper
 * left the stream, so the position after a call is part of what is tested.
 */
package bralaRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.PushbackInputStream;

import org.junit.Test;

/** WWWUtilities and KeyCodes, called as a library. */
public class LibraryCallsTest {

	/**
	 * getBytes() uses the default charset, but every text here is ASCII, so each character is one
	 * byte and read() returns its code.
	 */
	private static PushbackInputStream html(String text) {
		return new PushbackInputStream(new ByteArrayInputStream(text.getBytes()));
	}

	@Test
	public void htmlContentIsFoundAcrossTagsAndWithAWildCard() throws Exception {
		PushbackInputStream page = html("<html><p>Ladybugs <b>wal</b>k in the <i>meadow</i>.</p></html>");
		// The match runs across the closing b tag between "wal" and "k", so tags do not count as
		// content, and the stream is left right after the last matched character, the space before
		// "in".
		WWWUtilities.findStringInHtmlContent("bugs walk", page);
		assertEquals(' ', page.read());
		// The search goes on from where the last one stopped; the star covers " mead" and "OW"
		// matches "ow", so case is not compared.
		WWWUtilities.findStringInHtmlContent("the*OW", page);
		assertEquals('<', page.read());	// the end tag after "meadow"
		try {
			WWWUtilities.findStringInHtmlContent("pond", page);
			fail("found text that is not there");
		} catch (WWWUtilitiesException expected) {
		}

		PushbackInputStream doubled = html("<p>Rock <b>rrocks</b></p>");	// a match right after a partial one
		// "Rock " fails at the space and "rr" fails at the second r, which must then start a new
		// attempt; the match ends at the s, before the closing b tag.
		WWWUtilities.findStringInHtmlContent("rocks", doubled);
		assertEquals('<', doubled.read());

		// Tags, spaces, CR and LF are passed over, and the first content byte is left unread.
		PushbackInputStream tags = html("<a href=x> <b>\r\n<i>text");
		WWWUtilities.skipHtmlTags(tags);
		assertEquals('t', tags.read());
	}

	@Test
	public void keyCodesConvertBothWays() {
		assertEquals(4, KeyCodes.javaToMacKeyCode(KeyEvent.VK_H));
		assertEquals(KeyEvent.VK_H, KeyCodes.macToJavaKeyCode(4));
		assertEquals(36, KeyCodes.javaToMacKeyCode(KeyEvent.VK_ENTER));
		assertEquals(KeyEvent.VK_ENTER, KeyCodes.macToJavaKeyCode(36));
		// Mac codes 36 and 76 both map back to VK_ENTER, while VK_ENTER maps only to 36.
		assertEquals(KeyEvent.VK_ENTER, KeyCodes.macToJavaKeyCode(76));
		assertEquals(-1, KeyCodes.javaToMacKeyCode(KeyEvent.VK_F24));
		assertEquals(-1, KeyCodes.macToJavaKeyCode(200));
	}
}
