package DortaVio;

import java.util.Vector;

/**
 * Reads the name and the value of a single header line.
 */
class HeaderParser2 {

  private String headerName = "";
  private Vector entries = new Vector();

  /**
   * Whether the character is a space or a tab, as at the start of a
   * continuation line.
   */
  private static boolean isWhitespace(char c) {
    return (c == ' ' || c == '\t');
  }

  /**
   * Returns the header name before the first colon, or an empty string for
   * empty or continuation lines.
   */
  static String extractName(String next_line) {
    // Null, empty and continuation lines have no name.
    if (
      next_line == null ||
      next_line.length() == 0 ||
      isWhitespace(next_line.charAt(0))
    ) {
      return "";
    }
    int pos = next_line.indexOf(':');
    if (pos == -1) {
      // A line without a colon is a name with no value.
      pos = next_line.length();
    }
    return next_line.substring(0, pos);
  }

  /**
   * Returns the header value after ": " or ":". Empty and continuation lines
   * are returned whole.
   */
  static String extractValue(String next_line) {
    if (
      next_line == null ||
      next_line.length() == 0 ||
      isWhitespace(next_line.charAt(0))
    ) {
      // Returns null for null input, and the line unchanged otherwise.
      return next_line;
    }
    // ": " is tried first so one space is dropped. "A: b" and "A:b" both give "b", while "A:  b"
    // gives " b".
    int pos = next_line.indexOf(": ");
    if (pos != -1) {
      return (next_line.substring(pos + 2));
    }

    pos = next_line.indexOf(':');
    if (pos == -1) {
      // No colon gives an empty value, while extractName returns the whole line.
      return "";
    }
    return (next_line.substring(pos + 1));
  }
}
