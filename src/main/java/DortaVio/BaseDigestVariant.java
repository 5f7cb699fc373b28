package DortaVio;

/**
 * Base of the digests of the Digester: data goes in through update, the value comes out of
 * digest, and reset starts over.
 */
public abstract class BaseDigestVariant implements Cloneable {

  /** Size of the digest in bits. */
  protected int digestLength;

  /** The value computed by the last digest call. */
  protected byte[] digestValue;

  public abstract void reset() throws CryptoException3;

  protected abstract void update(byte[] in, int offset, int len) throws CryptoException3;

  protected abstract byte[] digest() throws CryptoException3;

  /** Hashes the given bytes and copies them to the output, if one is given. */
  public int update(byte[] in, int offset, int len, byte[] out, int outOffset) throws CryptoException3 {
    update(in, offset, len);
    if (out != null && (out != in || outOffset != offset)) {
      System.arraycopy(in, offset, out, outOffset, len);
    }
    return len;
  }

  /** Hashes the last bytes and computes the value (kept in digestValue), then starts over. */
  public byte[] transformFinalBlock(byte[] in, int offset, int len) throws CryptoException3 {
    if (len > 0) {
      update(in, offset, len);
    }
    digestValue = digest();
    reset();
    byte[] copy = new byte[len];
    if (len > 0) {
      System.arraycopy(in, offset, copy, 0, len);
    }
    return copy;
  }

  /** Computes the value of the given bytes, then starts over. */
  public byte[] computeHash(byte[] data) throws CryptoException3 {
    transformFinalBlock(data, 0, data.length);
    return digestValue.clone();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
