/*
 * Converts keyboard key codes between Java's KeyEvent constants and Mac key codes using one fixed
 * table of pairs. Each conversion scans the table from the top and returns the partner code from
 * the first row that matches, or -1 when no row does. Some codes appear in more than one row, so a
 * round trip does not always give back the starting code, because in each direction the first row
 * in table order wins.
 */
package bralaRio;

import java.awt.event.KeyEvent;

/**
 *  Provides a conversion utility to translate between Java and Mac key codes which
 * have the same identity in reality but many different numbers in the computer.
 */
public final class KeyCodes {


  /**
   *  Private class used to create an array of keys which have names and java and
   *  mac codes assigned to them.
   */
  private static class Key {
    /**
     * One table row pairing a Java code with a Mac code; the lookups compare only the two codes,
     * and name just labels the row.
     */
    public Key (String name, int javaKeyCode, int macKeyCode) {
      this.name = name;
      this.javaKeyCode = javaKeyCode;
      this.macKeyCode = macKeyCode;
    }
    private final String name;
    private final int javaKeyCode;
    private final int macKeyCode;
  }


  /**
   *  The collection of keys used to convert between Java and Mac key codes.
   *  Not all keys from the keyboard have been assigned names.
   */
  private final static Key[] keys = {
    new Key ("0", KeyEvent.VK_0, 29),
    new Key ("1", KeyEvent.VK_1, 18),
    new Key ("2", KeyEvent.VK_2, 19),
    new Key ("3", KeyEvent.VK_3, 20),
    new Key ("4", KeyEvent.VK_4, 21),
    new Key ("5", KeyEvent.VK_5, 23),
    new Key ("6", KeyEvent.VK_6, 22),
    new Key ("7", KeyEvent.VK_7, 26),
    new Key ("8", KeyEvent.VK_8, 28),
    new Key ("9", KeyEvent.VK_9, 25), 

    new Key ("A", KeyEvent.VK_A, 0),
    new Key ("B", KeyEvent.VK_B, 11),
    new Key ("C", KeyEvent.VK_C, 8),
    new Key ("D", KeyEvent.VK_D, 2),
    new Key ("E", KeyEvent.VK_E, 14),
    new Key ("F", KeyEvent.VK_F, 3),
    new Key ("G", KeyEvent.VK_G, 5),
    new Key ("H", KeyEvent.VK_H, 4),
    new Key ("I", KeyEvent.VK_I, 34),
    new Key ("J", KeyEvent.VK_J, 38),
    new Key ("K", KeyEvent.VK_K, 40),
    new Key ("L", KeyEvent.VK_L, 37),
    new Key ("M", KeyEvent.VK_M, 46),
    new Key ("N", KeyEvent.VK_N, 45),
    new Key ("O", KeyEvent.VK_O, 31),
    new Key ("P", KeyEvent.VK_P, 35),
    new Key ("Q", KeyEvent.VK_Q, 12),
    new Key ("R", KeyEvent.VK_R, 15),
    new Key ("S", KeyEvent.VK_S, 1),
    new Key ("T", KeyEvent.VK_T, 17),
    new Key ("U", KeyEvent.VK_U, 32),
    new Key ("V", KeyEvent.VK_V, 9),
    new Key ("W", KeyEvent.VK_W, 13),
    new Key ("X", KeyEvent.VK_X, 7),
    new Key ("Y", KeyEvent.VK_Y, 16),
    new Key ("Z", KeyEvent.VK_Z, 6),

    new Key ("F1", KeyEvent.VK_F1, 122),
    new Key ("F2", KeyEvent.VK_F2, 120),
    new Key ("F3", KeyEvent.VK_F3, 99),
    new Key ("F4", KeyEvent.VK_F4, 118),
    new Key ("F5", KeyEvent.VK_F5, 96),
    new Key ("F6", KeyEvent.VK_F6, 97),
    new Key ("F7", KeyEvent.VK_F7, 98),
    new Key ("F8", KeyEvent.VK_F8, 100),
    new Key ("F9", KeyEvent.VK_F9, 101),
    new Key ("F10", KeyEvent.VK_F10, 109),
    new Key ("F11", KeyEvent.VK_F11, 103),
    new Key ("F12", KeyEvent.VK_F12, 111),

    new Key ("ENTER", KeyEvent.VK_ENTER, 36),
    new Key ("MAC_ENTER", KeyEvent.VK_ENTER, 76),
    new Key ("TAB", KeyEvent.VK_TAB, 48),
    new Key ("SHIFT", KeyEvent.VK_SHIFT, 56),
    new Key ("CONTROL", KeyEvent.VK_CONTROL, 59),
    new Key ("ALT", KeyEvent.VK_ALT, 58),
    new Key ("ESCAPE", KeyEvent.VK_ESCAPE, 53),
    new Key ("SPACE", KeyEvent.VK_SPACE, 49),

    new Key ("PAGE_UP", KeyEvent.VK_PAGE_UP, 116),
    new Key ("PAGE_DOWN", KeyEvent.VK_PAGE_DOWN, 121),
    new Key ("END", KeyEvent.VK_END, 119),
    new Key ("HOME", KeyEvent.VK_HOME, 115),

    new Key ("UP", KeyEvent.VK_UP, 126),
    new Key ("KEYPAD_UP", KeyEvent.VK_KP_UP, 126),
    new Key ("DOWN", KeyEvent.VK_DOWN, 125),
    new Key ("KEYPAD_DOWN", KeyEvent.VK_KP_DOWN, 125),
    new Key ("LEFT", KeyEvent.VK_LEFT, 123),
    new Key ("KEYPAD_LEFT", KeyEvent.VK_KP_LEFT, 123),
    new Key ("RIGHT", KeyEvent.VK_RIGHT, 124),
    new Key ("KEYPAD_RIGHT", KeyEvent.VK_KP_RIGHT, 124),

    // punctuation
    new Key ("COMMA", KeyEvent.VK_COMMA, 43),
    new Key ("MINUS", KeyEvent.VK_MINUS, 27),
    new Key ("PERIOD", KeyEvent.VK_PERIOD, 47), 
    new Key ("SLASH", KeyEvent.VK_SLASH, 44),
    new Key ("BACK_SLASH", KeyEvent.VK_BACK_SLASH, 42),

    new Key ("SEMICOLON", KeyEvent.VK_SEMICOLON, 41),
    new Key ("EQUALS", KeyEvent.VK_EQUALS, 24),

    new Key ("OPEN_BRACKET", KeyEvent.VK_OPEN_BRACKET, 33),
    new Key ("CLOSE_BRACKET", KeyEvent.VK_CLOSE_BRACKET, 30), 
    new Key ("QUOTE", KeyEvent.VK_QUOTE, 39), 
    new Key ("BACK_QUOTE", KeyEvent.VK_BACK_QUOTE, 50),

    new Key ("DELETE", KeyEvent.VK_DELETE, 117),
    new Key ("BACKSPACE", KeyEvent.VK_BACK_SPACE, 51),
    new Key ("HELP", KeyEvent.VK_HELP, 114),

    new Key ("CAPS_LOCK", KeyEvent.VK_CAPS_LOCK, 57),
    new Key ("NUM_LOCK", KeyEvent.VK_NUM_LOCK, 71),

    // keypad
    new Key ("NUMPAD_0", KeyEvent.VK_NUMPAD0, 82),
    new Key ("NUMPAD_1", KeyEvent.VK_NUMPAD1, 83),
    new Key ("NUMPAD_2", KeyEvent.VK_NUMPAD2, 84),
    new Key ("NUMPAD_3", KeyEvent.VK_NUMPAD3, 85),
    new Key ("NUMPAD_4", KeyEvent.VK_NUMPAD4, 86),
    new Key ("NUMPAD_5", KeyEvent.VK_NUMPAD5, 87),
    new Key ("NUMPAD_6", KeyEvent.VK_NUMPAD6, 88),
    new Key ("NUMPAD_7", KeyEvent.VK_NUMPAD7, 89),
    new Key ("NUMPAD_8", KeyEvent.VK_NUMPAD8, 91),
    new Key ("NUMPAD_9", KeyEvent.VK_NUMPAD9, 92),

    new Key ("NUMPAD_ADD", KeyEvent.VK_ADD, 69),
    new Key ("NUMPAD_SUBTRACT", KeyEvent.VK_SUBTRACT, 78),
    new Key ("NUMPAD_MULTIPLY", KeyEvent.VK_MULTIPLY, 67),
    new Key ("NUMPAD_DIVIDE", KeyEvent.VK_DIVIDE, 75),
    new Key ("NUMPAD_DECIMAL", KeyEvent.VK_DECIMAL, 65)
  };

  /**
   * Private so the class is used only through its static methods.
   */
  private KeyCodes () {}

  /**
   * Linear search over the whole table that stops at the first row whose Java code equals keyCode.
   * For example, VK_ENTER matches the ENTER row before MAC_ENTER, so it yields 36 and never 76. A
   * code with no row yields -1, which cannot clash with a real result because every Mac code in
   * the table is zero or more (A maps to 0).
   */
  public static int javaToMacKeyCode (int keyCode) {
    for (int i = 0; i < keys.length; i++) {
      // Returns on the first hit, so later rows sharing the same Java code are never reached from
      // this method.
      if (keys[i].javaKeyCode == keyCode) return keys[i].macKeyCode;
    }
    return -1;
  }

  /**
   * Reverse of javaToMacKeyCode, matching on the Mac code instead. Both 36 and 76 map back to
   * VK_ENTER. 126 returns VK_UP because the UP row comes before KEYPAD_UP, so VK_KP_UP and the
   * other keypad arrow codes are never produced here. An unknown Mac code gives -1.
   */
  public static int macToJavaKeyCode (int keyCode) {
    for (int i = 0; i < keys.length; i++) {
      if (keys[i].macKeyCode == keyCode) return keys[i].javaKeyCode;
    }
    return -1;
  }

}
