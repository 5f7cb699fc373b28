package DortaVio;

/**
 * A key/value pair whose key may be the wildcard "*".
 */
final class KeyValuePair2 {

  public final String key;

  public final String value;

  public KeyValuePair2(String key, String value) {
    this.key = key;
    this.value = value;
  }

  /** returns true if the key of this KeyValuePair is a wildcard.  */
  public boolean isWildcard() {
    // Only the exact single-character key matches. A null key is not a wildcard.
    return "*".equals(key);
  }
}
