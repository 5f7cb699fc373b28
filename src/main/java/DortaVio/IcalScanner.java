package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads an iCalendar (RFC 5545) document into its components and properties, addressed by
 * paths such as "/VCALENDAR/VTIMEZONE" (a component) or "/VCALENDAR/VTIMEZONE/TZID" (a property).
 * A component can be selected to get its raw text.
 */
class IcalScanner {

  /** A component or property line of the document. */
  private static final class Entry {
    final String path;
    final boolean component;
    final String value;
    final int firstLine;
    int lastLine;

    Entry(String path, boolean component, String value, int line) {
      this.path = path;
      this.component = component;
      this.value = value;
      this.firstLine = line;
      this.lastLine = line;
    }
  }

  private final List<String> lines = new ArrayList<String>();
  private final List<Entry> entries = new ArrayList<Entry>();
  private Entry selected = null;

  /**
   * Parses the document.
   *
   * @throws UnknownCurveException if BEGIN and END lines do not match
   */
  public IcalScanner(String text) throws UnknownCurveException {
    // unfold: a line starting with a space or a tab continues the previous one
    for (String raw : text.split("\r\n|\n|\r")) {
      if ((raw.startsWith(" ") || raw.startsWith("\t")) && !lines.isEmpty()) {
        int last = lines.size() - 1;
        lines.set(last, lines.get(last) + raw.substring(1));
      }
      else if (raw.length() > 0) {
        lines.add(raw);
      }
    }
    List<Entry> open = new ArrayList<Entry>();
    String path = "";
    for (int i = 0; i < lines.size(); i++) {
      String line = lines.get(i);
      int colon = valueStart(line);
      String name = colon < 0 ? line : line.substring(0, colon);
      String value = colon < 0 ? "" : line.substring(colon + 1);
      int semi = name.indexOf(';');
      if (semi >= 0) {
        name = name.substring(0, semi);
      }
      name = name.trim().toUpperCase();
      if (name.equals("BEGIN")) {
        path = path + "/" + value.trim().toUpperCase();
        Entry e = new Entry(path, true, "", i);
        entries.add(e);
        open.add(e);
      }
      else if (name.equals("END")) {
        String end = value.trim().toUpperCase();
        if (open.isEmpty() || !path.endsWith("/" + end)) {
          throw new UnknownCurveException(601, "Unexpected END:" + end + " at line " + (i + 1) + ".");
        }
        open.remove(open.size() - 1).lastLine = i;
        path = path.substring(0, path.length() - end.length() - 1);
      }
      else {
        entries.add(new Entry(path + "/" + name, false, value, i));
      }
    }
    if (!open.isEmpty()) {
      throw new UnknownCurveException(602, "Missing END for " + open.get(open.size() - 1).path + ".");
    }
  }

  /** Index of the colon that ends the name and parameters (colons inside quotes do not count). */
  private static int valueStart(String line) {
    boolean quoted = false;
    for (int i = 0; i < line.length(); i++) {
      char c = line.charAt(i);
      if (c == '"') {
        quoted = !quoted;
      }
      else if (c == ':' && !quoted) {
        return i;
      }
    }
    return -1;
  }

  /** True if the document has a component or a property at the path. */
  public boolean hasPath(String path) {
    String p = path.toUpperCase();
    for (Entry e : entries) {
      if (e.path.equals(p)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Selects the first component at the path.
   *
   * @throws UnknownCurveException if there is none
   */
  public void selectPath(String path) throws UnknownCurveException {
    Entry e = null;
    String p = path.toUpperCase();
    for (Entry x : entries) {
      if (x.component && x.path.equals(p)) {
        e = x;
        break;
      }
    }
    if (e == null) {
      throw new UnknownCurveException(603, "No component at " + path + ".");
    }
    selected = e;
  }

  /** The unfolded lines of the selected component, BEGIN and END included, joined by CRLF. */
  public String getRawText() {
    if (selected == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    for (int i = selected.firstLine; i <= selected.lastLine; i++) {
      sb.append(lines.get(i)).append("\r\n");
    }
    return sb.toString();
  }

  /**
   * The raw value of the first property at the path (inside the selected component when
   * one is selected and contains it), or null when there is none.
   */
  public String getRawValue(String path) {
    String p = path.toUpperCase();
    Entry fallback = null;
    for (Entry e : entries) {
      if (!e.component && e.path.equals(p)) {
        if (selected == null || (e.firstLine > selected.firstLine && e.firstLine < selected.lastLine)) {
          return e.value;
        }
        if (fallback == null) {
          fallback = e;
        }
      }
    }
    return fallback == null ? null : fallback.value;
  }
}
