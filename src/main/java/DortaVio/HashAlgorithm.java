package DortaVio;

import java.security.MessageDigest;

/**
 * Base of the hash algorithms: data goes in through update, the value comes out of
 * finalizeDigest, and init starts over.
 */
public abstract class HashAlgorithm implements Cloneable {

  /** Size of the hash in bits. */
  protected int digestLength;

  /** The hash computed by the last final block. */
  protected byte[] digestValue;

  /** Creates the hash algorithm of the given name (SHA1, SHA224, SHA256, SHA384, SHA512, MD5). */
  public static HashAlgorithm getInstance(String name) throws ResetException {
    return new JdkHash(name);
  }

  public abstract void init() throws ResetException;

  protected abstract void update(byte[] buffer, int offset, int length) throws ResetException;

  protected abstract byte[] finalizeDigest() throws ResetException;

  public int getDigestLength() {
    return digestLength;
  }

  public byte[] getDigestValue() {
    return digestValue == null ? null : digestValue.clone();
  }

  /** Hashes the given bytes and copies them to the output, if one is given. */
  public int digestInto(byte[] input, int offset, int length, byte[] output, int outputOffset)
      throws ResetException {
    update(input, offset, length);
    if (output != null && (output != input || outputOffset != offset)) {
      System.arraycopy(input, offset, output, outputOffset, length);
    }
    return length;
  }

  /** Hashes the last bytes and computes the value (see getDigestValue); returns a copy of the input. */
  public byte[] digestPart(byte[] input, int offset, int length) throws ResetException {
    update(input, offset, length);
    digestValue = finalizeDigest();
    init();
    byte[] copy = new byte[length];
    System.arraycopy(input, offset, copy, 0, length);
    return copy;
  }

  /** Computes the hash of the whole array and starts over. */
  public byte[] digest(byte[] data) throws ResetException {
    update(data, 0, data.length);
    digestValue = finalizeDigest();
    init();
    return digestValue.clone();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /** A hash of java.security. */
  private static class JdkHash extends HashAlgorithm {

    private MessageDigest digest;

    JdkHash(String name) throws ResetException {
      try {
        digest = MessageDigest.getInstance(TlsUtils.jdkDigestName(name));
      } catch (Exception e) {
        throw new ResetException("Hash algorithm " + name + " is not supported.");
      }
      digestLength = digest.getDigestLength() * 8;
    }

    @Override
    public void init() {
      digest.reset();
    }

    @Override
    protected void update(byte[] buffer, int offset, int length) {
      digest.update(buffer, offset, length);
    }

    @Override
    protected byte[] finalizeDigest() {
      return digest.digest();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
      JdkHash copy = (JdkHash) super.clone();
      copy.digest = (MessageDigest) digest.clone();
      return copy;
    }
  }
}
