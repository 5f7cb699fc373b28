package DortaVio;

import java.nio.charset.Charset;

/**
 * Holds a charset name, an alias and a per-character byte range. The Charset itself is resolved
 * lazily.
 */
public class CharsetInfo {
  /**
   * Name of the charset.
   */
  private String charsetName;

  /**
   * Alias of the charset name.
   */
  private String charsetAlias;

  /**
   * This property defines the minimum number of bytes taken by a character, expressed in (8-bit bytes).
   */
  private int minLength;

  /**
   * This property defines the maximum number of bytes taken by a character, expressed in (8-bit bytes).
   */
  private int maxLength;

  /**
   * Charset instance resolved through the CollationInfo object.
   */
  private Charset charset;

  /**
   * Retrieves the Charset instance accordingly to this <tt>CharsetInfo</tt> object.
   *
   * @return The Charset instance accordingly to this <tt>CharsetInfo</tt> object.
   */
  public Charset getCharset() throws Exception {
    // Cached after the first successful lookup. A failed lookup throws and is tried again on the
    // next call.
    if (charset == null) {
      CollationInfo collation = CollationInfo.forName(charsetName);

      if (collation == null) {
        // {0} is replaced by the charset name, and the resulting exception is thrown.
        throw LocalizedMessages.format("", "The Charset {0} is not supported", new Object[]{charsetName});
      }
      charset = collation.getCharset();
    }
    return charset;
  }

  /**
   * Sets the given parameters to the corresponding properties of this object.
   *
   * @param charsetName  The charset name.
   * @param charsetAlias An alias for the charset name.
   * @param minLength    This property defines the minimum number of bytes taken by a character, expressed in (8-bit bytes).
   * @param maxLength    This property defines the maximum number of bytes taken by a character, expressed in (8-bit bytes).
   */
  public void setInfo(String charsetName, String charsetAlias, int minLength, int maxLength) {
    // Does not clear the cached Charset, so getCharset keeps returning the one already resolved.
    this.charsetName = charsetName;
    this.charsetAlias = charsetAlias;
    this.minLength = minLength;
    this.maxLength = maxLength;
  }

  /**
   * Checks whether the given charset is the same as the current object.
   *
   * @param charset
   * @return true if the given charset is the same as the current object, otherwise false.
   */
  public boolean isNamed(String charset) {
    // A null name never matches. The comparison ignores case and checks only the name, not the
    // alias.
    return (charset != null) && (charset.equalsIgnoreCase(this.charsetName));
  }

  /**
   * Returns the Java supported charset name this object represents.
   *
   * @return The Java supported charset name this object represents.
   */
  public String getJavaName() throws Exception {
    // Unlike getCharset, the lookup is repeated on every call.
    CollationInfo collation = CollationInfo.forName(charsetName);

    if (collation == null) {
      throw LocalizedMessages.format("", "The Charset {0} is not supported", new Object[]{charsetName});
    }
    return collation.getJavaName();
  }

  /**
   * Returns the minimum number of bytes per character for this charset.
   *
   * @return The minimum number of bytes per character.
   */
  public int getMinLength() {
    return minLength;
  }

  /**
   * Returns the maximum number of bytes per character for this charset.
   *
   * @return The maximum number of bytes per character.
   */
  public int getMaxLength() {
    return this.maxLength;
  }
}
