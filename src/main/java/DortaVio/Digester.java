package DortaVio;

/**
 * This class provides access to the digest algorithms.
 *
 */
public class Digester {
  BaseDigestVariant digest = null;


  /**
   * Create a hash value for the given data using the
   * given algorithm.
   *
   * @param algorithm
   * @param data
   * @return
   * @throws CryptoException3
   */
  public static byte[] hash(String algorithm, byte[] data)
    throws CryptoException3 {
    // A null or empty algorithm returns null instead of throwing.
    if (algorithm == null || algorithm.length() <= 0)
      return null;

    // Uppercasing first makes the FIPS check catch names like "md5". Any name starting with MD is
    // rejected.
    algorithm = algorithm.toUpperCase();

    if (CryptoConfig.FIPS_MODE && algorithm.startsWith("MD")) {
      throw new CryptoException3("Hash algorithm \""
        + algorithm + "\" is not supported in FIPS compliance mode.");
    }

    return DigestUtil.hash(algorithm, data);
  }


  /**
   * Creates a new digester instance.
   *
   * @param algorithm
   * @throws CryptoException3
   */
  public Digester(final String algorithm) throws CryptoException3 {
    this.digest = DigestUtil.create(algorithm);
    // A new instance starts from a reset digest.
    reset();
  }


  /**
   * Resets the Digester
   *
   */
  public void reset() {
    try {
      this.digest.reset();
    }
    catch (CryptoException3 e) {
      // Checked crypto failures are rethrown as unchecked AeadTagException, here and in update and
      // digestValue.
      throw new AeadTagException(e);
    }
  }


  /**
   * Updates the digest with the specified input.
   *
   * @param buffer
   * @param position
   * @param size
   */
  public void update(byte[] buffer, int position, int size) {
    try {
      digest.update(buffer, position, size, buffer, 0);
    }
    catch (CryptoException3 ex) {
      throw new AeadTagException(ex);
    }
  }


  /**
   * Returns the raw digest value.
   *
   * @return
   */
  public byte[] digestValue() {
    try {
      byte[] empty = new byte[0];
      digest.update(empty, 0, 0);
      return digest.digest();
    }
    catch (CryptoException3 ex) {
      throw new AeadTagException(ex);
    }
  }
}
