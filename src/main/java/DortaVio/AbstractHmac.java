/*
 * Computes a keyed hash in the two-pass padded-key scheme: a static factory picks a concrete
 * subclass by algorithm name, and the constructor sets the block size, builds the inner and outer
 * digests and derives the padded keys. Input is buffered into block-sized chunks that go to the
 * inner digest after it has absorbed the inner-padded key. On finish, the outer digest absorbs the
 * outer-padded key and then the inner hash, and its value becomes the MAC. The key can only be
 * changed before the first update or after a reset.
 */
package DortaVio;

/**
 * Message authentication code (MAC).
 */
abstract class AbstractHmac extends MacBase {
  private static final int IPAD = 0x36;

  private static final int OPAD = 0x5c;

  private boolean started = false;

  private StreamFilter innerDigest = null;

  private StreamFilter outerDigest = null;

  private String algorithm;

  private byte[] ipadKey;

  private byte[] opadKey;

  private byte[] inputBuffer = null;

  private int bufferOffset = 0;

  private int blockSize = 64;

  public static StreamFilter getDefault() throws PaddingException {
    return create("HMACSHA1");
  }

  /**
   * Names are compared without regard to case, so "hmacsha256" and "HMACSHA256" give the same
   * class; any other name, including null, ends in the exception.
   */
  public static StreamFilter create(String algorithm) throws PaddingException {
    if (StringUtils.equalsIgnoreCase(algorithm, "HMACSHA1")) {
      return new HmacSha1();
    }

    if (StringUtils.equalsIgnoreCase(algorithm, "HMACMD5")) {
      return new HmacMd5();
    }

    if (StringUtils.equalsIgnoreCase(algorithm, "HMACSHA224")) {
      return new HmacSha224();
    }

    if (StringUtils.equalsIgnoreCase(algorithm, "HMACSHA256")) {
      return new HmacEngine2();
    }

    if (StringUtils.equalsIgnoreCase(algorithm, "HMACSHA384")) {
      return new Sha384Digest();
    }

    if (StringUtils.equalsIgnoreCase(algorithm, "HMACSHA512")) {
      return new HmacSha512();
    }

    if (StringUtils.equalsIgnoreCase(algorithm, "HMACRIPEMD160")) {
      return new HmacRipemd160();
    }

    throw new PaddingException("Keyed hash algorithm " + algorithm + " is not supported.");
  }

  protected AbstractHmac(String algorithm) throws PaddingException {
    this(algorithm, null);
  }

  /**
   * The order matters: setDigestSize allocates the pad arrays and setAlgorithm creates
   * innerDigest, and setKey needs both of them.
   */
  protected AbstractHmac(String algorithm, byte[] key) throws PaddingException {
    setDigestSize(algorithm);
    setAlgorithm(algorithm);
    setKey(key);
  }

  /**
   * Sets the block size for the given hash algorithm and allocates the pad keys.
   */
  public void setDigestSize(String sHandle) throws PaddingException {
    if (StringUtils.equalsIgnoreCase(sHandle, "SHA1")) {
      blockSize = 64;
    } else if (StringUtils.equalsIgnoreCase(sHandle, "SHA224")) {
      blockSize = 64;
    } else if (StringUtils.equalsIgnoreCase(sHandle, "SHA256")) {
      blockSize = 64;
    } else if (StringUtils.equalsIgnoreCase(sHandle, "SHA384")) {
      blockSize = 128;
    } else if (StringUtils.equalsIgnoreCase(sHandle, "SHA512")) {
      blockSize = 128;
    } else if (StringUtils.equalsIgnoreCase(sHandle, "MD5")) {
      blockSize = 64;
    } else if (StringUtils.equalsIgnoreCase(sHandle, "RIPEMD160")) {
      blockSize = 64;
    } else {
      throw new PaddingException("Keyed hash algorithm " + sHandle + " is not supported.");
    }

    // Both pad arrays are as long as one block, 64 or 128 bytes, so every key is padded or reduced
    // to this length.
    ipadKey = new byte[blockSize];
    opadKey = new byte[blockSize];
  }

  public String getAlgorithm() {
    return algorithm;
  }

  public void setAlgorithm(String algorithm) throws PaddingException {
    this.algorithm = algorithm;

    innerDigest = createDigest(algorithm);
    outerDigest = createDigest(algorithm);

    started = false;
    // digestSize is in bits, so a 160-bit digest gives a 20-byte result buffer.
    digestSize = StringUtil.getDigestSize(outerDigest);
    resultBuffer = new byte[digestSize / 8];
  }

  protected StreamFilter createDigest(String name) throws PaddingException {
    return StringUtil.forName(name);
  }

  @Override
  public void setKey(byte[] key) throws PaddingException {
    if (started) {
      throw new PaddingException("Cannot set key once hashing has begun.");
    }

    if (key == null) {
      this.macKey = new byte[0];
    } else if (key.length > blockSize) {
      // A key longer than one block is replaced by its digest, which is then zero-padded like a
      // short key.
      this.macKey = innerDigest.digest(key);
    } else {
      this.macKey = key.clone();
    }

    // The pads are cleared first so that bytes past the end of the key become zero before the XOR.
    for (int i = 0; i < blockSize; i++) {
      this.ipadKey[i] = this.opadKey[i] = 0;
    }

    System.arraycopy(macKey, 0, ipadKey, 0, macKey.length);
    System.arraycopy(macKey, 0, opadKey, 0, macKey.length);

    // Each byte is XORed with the pad constant: a zero byte becomes 0x36 in ipadKey and 0x5c in
    // opadKey, and a key byte 0x01 becomes 0x37 and 0x5d.
    for (int i = 0; i < blockSize; i++) {
      ipadKey[i] = (byte) (ipadKey[i] ^ IPAD);
      opadKey[i] = (byte) (opadKey[i] ^ OPAD);
    }
  }

  /**
   * Resets the MAC to its original state for new MAC input.
   *
   * @throws PaddingException if reset fails
   */
  @Override
  public void reset() throws PaddingException {
    started = false;
    bufferOffset = 0;
    innerDigest.reset();
    outerDigest.reset();
  }

  @Override
  protected void update(byte[] inputHandle, int offsetHandle, int lengthHandle) throws PaddingException {
    // On the first update the inner digest is reset and takes in the inner-padded key; started
    // then blocks further key changes.
    if (!started) {
      innerDigest.reset();
      innerDigest.processBlock(ipadKey, 0, blockSize, ipadKey, 0);
      inputBuffer = new byte[blockSize];
      started = true;
    }

    int offset1 = 0;

    // Bytes are copied into the buffer until it is full, and each full block goes to the inner
    // digest. With a 64-byte block, 60 bytes already buffered and 10 new bytes, 4 bytes complete
    // the block and the remaining 6 start the next one.
    while (offset1 < lengthHandle) {
      int count = Math.min(inputBuffer.length - bufferOffset, lengthHandle - offset1);
      System.arraycopy(inputHandle, offsetHandle + offset1, inputBuffer, bufferOffset, count);
      bufferOffset += count;
      offset1 += count;

      if (bufferOffset == inputBuffer.length) {
        innerDigest.processBlock(inputBuffer, 0, inputBuffer.length, inputBuffer, 0);
        bufferOffset = 0;
      }
    }
  }

  @Override
  protected byte[] doFinal() throws PaddingException {
    // The partial block left in the buffer is passed to the inner digest before its value is read.
    innerDigest.update(inputBuffer, 0, bufferOffset);
    bufferOffset = 0;
    byte[] innerHash = StringUtil.getDigestValue(innerDigest);

    outerDigest.reset();
    outerDigest.processBlock(opadKey, 0, blockSize, opadKey, 0);
    outerDigest.update(innerHash, 0, innerHash.length);
    System.arraycopy(StringUtil.getDigestValue(outerDigest), 0, resultBuffer, 0, digestSize / 8);
    return resultBuffer;
  }

  /** Size of the MAC in bits. */
  public int getMacBits() {
    return getHashSize();
  }

  /** Computes the MAC of the data with the current key and starts over. */
  public byte[] compute(byte[] data) throws PaddingException {
    return computeMac(data);
  }
}
