/*
 * Parses header parameter lists into name/value objects, including the continuation form (name*0,
 * name*1) and the extended form (name*=charset'lang'value). parseList splits the text into raw
 * pairs, merges continuation segments into their first segment and strips charset prefixes, then
 * percent-decodes the parameters marked encoded.
 */
package DortaVio;

import java.util.Vector;

class MimeParameter {
  private String name = "";
  private String value = "";

  private String charset;
  private String language;

  /**
   * Set for extended (name*) parameters; the last pass of parseList decodes only these.
   */
  private boolean encoded = false;

  /**
   * Trims before unquoting, and removes one leading and one trailing quote independently, so ' "a
   * b" ' becomes a b.
   */
  private static String trimUnquote(char[] line, int ns, int ne, boolean trim, boolean unquote) {
    if (trim) {
      while (ns < line.length && Character.isWhitespace(line[ns])) ns++;
      while (ne > ns && Character.isWhitespace(line[ne - 1])) ne--;
    }
    if (unquote) {
      if (ns < ne && line[ns] == '"') ns++;
      if (ns < ne && line[ne - 1] == '"') ne--;
    }
    return new String(line, ns, ne - ns);
  }

  public static Vector parseHeader(String value) throws AsnException {
    return parseList(value, ';');
  }

  //percent-decodes the value and converts the bytes with the given charset
  private static String decodeCharset(String data, String encoding, String language) {
    int pos = 0;
    byte[] bdata = StringUtils.stringToBytes(data);
    DecodingBuffer bb = new DecodingBuffer();
    bb.setCharset(encoding);
    while (pos < bdata.length) {
      byte b = bdata[pos++];
      // Each '%' takes the next two characters as a hex byte, so with UTF-8 the text %C3%A9 gives
      // two bytes that decode to one character.
      if (b == '%') {
        b = HexUtil.parseHexByte(bdata, pos);
        pos += 2;
      }
      bb.append(b);
    }
    return bb.decode();
  }

  public static Vector parseList(String list, char separator) throws AsnException {
    int i = 0;
    int sp1 = 0;
    int sp2 = 0;
    Vector params = new Vector();
    String key = "";
    String value = "";
    int state = 0;
    boolean quoted = false;
    char[] ca = new char[0];
    if (list != null && list.length() > 0) ca = list.toCharArray();
    // State 0 collects a name up to '=' and state 1 a value up to an unquoted separator. A token
    // with no '=' is dropped, so in 'text/plain; charset=utf-8' only charset=utf-8 is kept.
    for (i = 0, sp1 = 0; i < ca.length; i++) {
      char c = ca[i];
      switch (state) {
        case 0:
          // Name scanning restarts after ';' whatever separator was passed.
          if (c == ';') sp1 = i + 1;
          else if (c == '=') {
            key = trimUnquote(ca, sp1, i, true, false);
            sp1 = i + 1;
            state = 1;
          }
          break;
        case 1:
          if (c == '"') quoted = !quoted;
          else if (c == separator && !quoted) {
            value = trimUnquote(ca, sp1, i, true, true);
            params.addElement(new MimeParameter(key, value));
            sp1 = i + 1;
            state = 0;
          }
          break;
      }
    }
    if (state == 1) {
      value = trimUnquote(ca, sp1, i, true, true);
      params.addElement(new MimeParameter(key, value));
    }
    //step 2: multiparameters
    String last = "";
    String cs = "";
    String lang = "";
    MimeParameter lastMP = null;
    for (i = 0; i < params.size(); i++) {
      MimeParameter mp = (MimeParameter) params.elementAt(i);
      key = mp.getName();
      value = mp.getValue();
      // A name containing *0 after at least one character starts a continuation: for title*0, last
      // becomes title* and the name becomes title.
      int j = key.indexOf("*0");
      if (j > 0) {
        //continuation
        last = key.substring(0, j + 1);
        lastMP = mp;
        mp.setName(key.substring(0, j));
      }
      if (key.endsWith("*")) {
        //extended value
        if (j < 0) mp.setName(key.substring(0, key.length() - 1));
        int x = value.indexOf('\'', 0);
        int y = value.indexOf('\'', x + 1);
        // A charset prefix is stripped only when it is non-empty; for utf-8'en'%41 the charset is
        // utf-8, the language en and the value %41.
        if (x > 0 && y > x) {
          cs = value.substring(0, x);
          lang = value.substring(x + 1, y);
          value = value.substring(y + 1);
          mp.charset = cs;
          mp.language = lang;
        }
        mp.encoded = true;
        mp.setValue(value);
      }
      // While a continuation is open, a name beginning with last (title*1 after title*0) appends
      // its value to the first segment and is removed; any other name ends the run.
      if (lastMP != null && j < 0) {
        if (key.startsWith(last)) {
          lastMP.setValue(lastMP.getValue() + value);
          params.removeElementAt(i);
        } else {
          lastMP = null;
          last = "";
        }
        // After a removal this revisits the element that moved into slot i; after ending a run it
        // rechecks the same element with lastMP cleared.
        i--;
      }
    }
    //decode extended parameters
    for (i = 0; i < params.size(); i++) {
      MimeParameter mp = (MimeParameter) params.elementAt(i);
      if (mp.encoded) mp.decodeIfEncoded();
    }
    return params;
  }

  public static boolean hasParameter(Vector list, String key) {
    for (int i = 0; i < list.size(); i++) {
      MimeParameter mp = (MimeParameter) list.elementAt(i);
      if (mp.nameEquals(key)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the first case-insensitive match, or an empty string when there is none, so a missing
   * parameter and an empty value look the same.
   */
  public static String getParameter(Vector list, String key) {
    for (int i = 0; i < list.size(); i++) {
      MimeParameter mp = (MimeParameter) list.elementAt(i);
      if (mp.nameEquals(key)) {
        return mp.getValue();
      }
    }
    return "";
  }

  public MimeParameter(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public void setName(String value) {
    name = value;
  }

  public String getName() {
    return name;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  public boolean nameEquals(String value) {
    return value.equalsIgnoreCase(name);
  }

  public String toString() {
    return name + "=\"" + value + "\"";
  }

  private void decodeIfEncoded() {
    if (!encoded) return;
    value = decodeCharset(value, charset, language);
  }
}
