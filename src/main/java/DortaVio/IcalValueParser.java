package DortaVio;

/**
 * Reads property values from an iCalendar scanner, undoing the text escapes of RFC 5545.
 */
class IcalValueParser {

  /**
   * The value of the property at the path, or an empty string when there is none.
   *
   * @throws UnknownCurveException if the value ends in an incomplete escape
   */
  public String readValue(IcalScanner scanner, String path) throws UnknownCurveException {
    String raw = scanner.getRawValue(path);
    if (raw == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder(raw.length());
    for (int i = 0; i < raw.length(); i++) {
      char c = raw.charAt(i);
      if (c != '\\') {
        sb.append(c);
        continue;
      }
      if (++i >= raw.length()) {
        throw new UnknownCurveException(604, "Incomplete escape in the value of " + path + ".");
      }
      char n = raw.charAt(i);
      sb.append(n == 'n' || n == 'N' ? '\n' : n);
    }
    return sb.toString();
  }
}
