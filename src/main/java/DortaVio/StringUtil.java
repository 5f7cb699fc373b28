package DortaVio;

/**
 * Name comparisons and the hash helpers of the keyed hash algorithms.
 */
class StringUtil {

  /** Compares two strings, ignoring case when asked; null equals only null. */
  public static boolean equals(String a, String b, boolean ignoreCase) {
    if (a == null || b == null) {
      return a == b;
    }
    return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
  }

  /** Tells whether two names are the same, ignoring case. */
  public static boolean isSame(String a, String b) {
    return equals(a, b, true);
  }

  /** Creates the digest of the given name. */
  public static StreamFilter forName(String name) throws PaddingException {
    return StreamFilter.create(name);
  }

  /** The size of the hash in bits. */
  public static int getDigestSize(StreamFilter filter) {
    return filter.getHashSize();
  }

  /** The hash computed by the last final block. */
  public static byte[] getHash(StreamFilter filter) {
    return filter.getHash();
  }

  /** Finishes the hash of the data given so far and returns it. */
  public static byte[] getDigestValue(StreamFilter filter) throws PaddingException {
    filter.hashValue = filter.hashFinal();
    return filter.hashValue;
  }
}
