package DortaVio;

import java.nio.charset.StandardCharsets;

/**
 * Writes iCalendar (RFC 5545) content lines.
 */
final class IcalFormatter {

  /** Longest content line in octets, without the line break. */
  static final int MAX_LINE = 75;

  private IcalFormatter() {
  }

  /**
   * Appends "NAME:value" and a CRLF, folding lines longer than 75 octets.
   * Nothing is written when the value is null or empty.
   */
  static void appendProperty(ByteAccumulator out, String name, String value) {
    if (value == null || value.length() == 0) {
      return;
    }
    byte[] line = (name + ":" + value).getBytes(StandardCharsets.UTF_8);
    int pos = 0;
    int room = MAX_LINE;
    while (line.length - pos > room) {
      int end = pos + room;
      // do not split a UTF-8 sequence
      while (end > pos && (line[end] & 0xC0) == 0x80) {
        end--;
      }
      out.write(line, pos, end - pos);
      out.append("\r\n ");
      pos = end;
      room = MAX_LINE - 1;
    }
    out.write(line, pos, line.length - pos);
    out.append("\r\n");
  }
}
