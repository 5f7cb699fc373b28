/*
 * Chooses the charsets used to decode bytes and encode strings: primaryEncoding drives decode and
 * secondaryEncoding drives encode, and a null or empty name falls back to the inherited default
 * methods. Mode 1, picked for a Japanese default locale, encodes as ISO-2022-JP while decoding
 * with the default.
 */
package DortaVio;

import java.util.Locale;
import java.util.Vector;

class CharsetSelector extends StringCodec {
  private static Vector defaultEncodings;

  static {
    defaultEncodings = new Vector();
    defaultEncodings.addElement("");
    defaultEncodings.addElement("US-ASCII");
  }
  private int mode;
  private String primaryEncoding;
  private String secondaryEncoding;
  private Vector encodings = new Vector();

  // Default encodings are chosen by the default locale.
  public CharsetSelector(boolean autoDetect) {
    super();
    if (autoDetect) // discover language conditions and set up special handling
    {
      Locale loc = Locale.getDefault();
      // Only ja_JP and plain ja match exactly; a locale such as ja_US falls to mode 0.
      if (loc.equals(Locale.JAPAN) || loc.equals(Locale.JAPANESE)) {
        setMode(1);
      } else {
        setMode(0);
      }

    }
  }

  public CharsetSelector() {
    this(true);
  }

  void setMode(int value) {
    // Values outside 0..1 become mode 0, so setMode(5) acts like setMode(0).
    mode = (value >= 0 && value < 2) ? value : 0;
    encodings = new Vector();

    switch (mode) {
      case 1:
        secondaryEncoding = "ISO-2022-JP";

        primaryEncoding = "";
        encodings.addElement("");
        encodings.addElement("US-ASCII");
        encodings.addElement("ISO-2022-JP");
        break;
      default:
      case 0:
        primaryEncoding = null;
        secondaryEncoding = null;
        encodings.addElement("");
        encodings.addElement("US-ASCII");
        break;
    }
  }

  int getMode() {
    return mode;
  }

  // Returns the encodings as "decoding/encoding", or one name when both are the same.
  String getEncodingSpec() {
    String def = primaryEncoding == null ? "" : primaryEncoding;

    // For example, a null primary with secondary ISO-2022-JP gives "ISO-2022-JP", primary UTF-8
    // gives "UTF-8/ISO-2022-JP", and two equal names give that one name.
    if (secondaryEncoding != null && secondaryEncoding.length() > 0 && !def.equals(secondaryEncoding)) {
      if (def.length() > 0) {
        def += "/";
      }
      def += secondaryEncoding;
    }
    return def;
  }

  void setEncodingSpec(final String value) {
    String s = value != null ? value : "";
    int index = s.indexOf("/");
    // "A/B" sets decode to A and encode to B; without a slash both become the same name, and null
    // sets both to empty.
    primaryEncoding = index == -1 ? s : s.substring(0, index);
    secondaryEncoding = index == -1 ? s : s.substring(index + 1);
  }

  String decode(byte[] bytes) {
    return primaryEncoding != null && primaryEncoding.length() > 0 ? decodeWith(bytes, primaryEncoding) : decodeDefault(bytes);

  }

  byte[] encode(String value) throws ArchiveException {
    return secondaryEncoding != null && secondaryEncoding.length() > 0 ? encodeWith(value, secondaryEncoding) : encodeDefault(value);
  }
  
}
