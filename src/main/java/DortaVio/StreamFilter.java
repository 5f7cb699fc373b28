package DortaVio;

import java.security.MessageDigest;

/**
 * Base of the hash algorithms: data goes in block by block (hashCore), the value comes out of
 * hashFinal, and initialize starts over.
 */
public abstract class StreamFilter {

  protected int hashSizeBits;

  protected byte[] hashValue;

  /** Creates the digest with the given name (SHA1, SHA224, SHA256, SHA384, SHA512, MD5). */
  public static StreamFilter create(String name) throws PaddingException {
    return new JdkDigest(name);
  }

  protected abstract void hashCore(byte[] data, int offset, int count) throws PaddingException;

  protected abstract byte[] hashFinal() throws PaddingException;

  public abstract void initialize() throws PaddingException;

  public void reset() throws PaddingException {
    initialize();
  }

  public int getHashSize() {
    return hashSizeBits;
  }

  public byte[] getHash() {
    return hashValue == null ? null : hashValue.clone();
  }

  /** Hashes the given bytes and copies them to the output, if one is given. */
  public int transformBlock(byte[] input, int offset, int count, byte[] output, int outputOffset)
      throws PaddingException {
    hashCore(input, offset, count);
    if (output != null && (output != input || outputOffset != offset)) {
      System.arraycopy(input, offset, output, outputOffset, count);
    }
    return count;
  }

  public int processBlock(byte[] input, int offset, int count, byte[] output, int outputOffset)
      throws PaddingException {
    return transformBlock(input, offset, count, output, outputOffset);
  }

  public int update(byte[] input, int offset, int count, byte[] output, int outputOffset)
      throws PaddingException {
    return transformBlock(input, offset, count, output, outputOffset);
  }

  /** Hashes the last bytes and computes the value (see getHash); returns a copy of the input. */
  public byte[] transformFinalBlock(byte[] input, int offset, int count) throws PaddingException {
    hashCore(input, offset, count);
    hashValue = hashFinal();
    initialize();
    byte[] copy = new byte[count];
    System.arraycopy(input, offset, copy, 0, count);
    return copy;
  }

  public byte[] finish(byte[] input, int offset, int count) throws PaddingException {
    return transformFinalBlock(input, offset, count);
  }

  /** Hashes bytes without finishing. */
  protected void update(byte[] input, int offset, int count) throws PaddingException {
    hashCore(input, offset, count);
  }

  /** Computes the hash of the whole array and starts over. */
  public byte[] digest(byte[] data) throws PaddingException {
    hashCore(data, 0, data.length);
    hashValue = hashFinal();
    initialize();
    return hashValue.clone();
  }

  /** A digest of java.security. */
  private static class JdkDigest extends StreamFilter {

    private MessageDigest digest;

    JdkDigest(String name) throws PaddingException {
      String jdkName;
      if (StringUtil.isSame(name, "SHA1") || StringUtil.isSame(name, "SHA-1") || StringUtil.isSame(name, "SHA")) {
        jdkName = "SHA-1";
      } else if (StringUtil.isSame(name, "SHA224") || StringUtil.isSame(name, "SHA-224")) {
        jdkName = "SHA-224";
      } else if (StringUtil.isSame(name, "SHA256") || StringUtil.isSame(name, "SHA-256")) {
        jdkName = "SHA-256";
      } else if (StringUtil.isSame(name, "SHA384") || StringUtil.isSame(name, "SHA-384")) {
        jdkName = "SHA-384";
      } else if (StringUtil.isSame(name, "SHA512") || StringUtil.isSame(name, "SHA-512")) {
        jdkName = "SHA-512";
      } else if (StringUtil.isSame(name, "MD5")) {
        jdkName = "MD5";
      } else {
        jdkName = name;
      }
      try {
        digest = MessageDigest.getInstance(jdkName);
      } catch (Exception e) {
        throw new PaddingException("Hash algorithm " + name + " is not supported.");
      }
      hashSizeBits = digest.getDigestLength() * 8;
    }

    @Override
    protected void hashCore(byte[] data, int offset, int count) {
      digest.update(data, offset, count);
    }

    @Override
    protected byte[] hashFinal() {
      return digest.digest();
    }

    @Override
    public void initialize() {
      digest.reset();
    }
  }
}
