package DortaVio;

/**
 * HMAC-variant of the MD5 hash generator.
 */
public class Md5Digest extends Hmac2 {
  /**
   * Construct an instance for use with HMAC without a key.
   */
  public Md5Digest()
      throws DigestAlgorithmException {
    this(null);
  }

  /**
   * Construct an instance for use with HMAC.
   *
   * @param hkey key to use.
   */
  public Md5Digest(byte[] hkey)
      throws DigestAlgorithmException {
    super("MD5", hkey);
  }
}
