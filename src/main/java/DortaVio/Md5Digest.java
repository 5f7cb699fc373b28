package DortaVio;

/**
 * HMAC-variant of the MD5 hash generator.
 */
public class Md5Digest extends HmacEngine {
  /**
   * Construct an instance for use with HMAC without a key.
   */
  public Md5Digest()
      throws CryptoException3 {
    this(null);
  }

  /**
   * Construct an instance for use with HMAC.
   *
   * @param hkey key to use.
   */
  public Md5Digest(byte[] hkey)
      throws CryptoException3 {
    super("MD5", hkey);
  }
}
