package DortaVio;

/**
 * The encrypting stream wrapper. Encrypting
 * is done with a symmetric block cipher.
 *
 */
class Encryptor extends BaseCipher {
  private SettingsBase settings;
  private ParamsSpec desEngine;
  private AesEngine aesEngine;
  private TypedPair defaultEngine;
  private ByteSlice buffer = new ByteSlice();
  private ByteBuilder resultBuffer = new ByteBuilder();
  private ByteBuilder fallbackBuffer = new ByteBuilder();


  public Encryptor() {
    super(null, new Object());
  }


  /**
   * Initializes the stream
   *
   * @param settings receiver of the encrypted output, may be null
   * @param password the key
   * @param algorithm the cipher algorithm
   */
  public void initialize(final SettingsBase settings,
    final ByteSlice password, String algorithm) {
    ByteBuilder iv = new ByteBuilder();

    this.settings = settings;
    context.checkAlgorithm(algorithm);
    prepareKey(algorithm, iv);
    fallbackBuffer.reset();
    resultBuffer.reset();
    
    if (settings != null) {
      write(settings.getParent());
    }

    logInfo("Starting to encrypt data.");
    logInfo(formatMessage("Algorithm: {0}.", algorithm));

    // The key size defaults to 128. An AES192 or AES256 name raises it, and the later check wins.
    if (isAes()) {
      aesEngine = new AesEngine(null, new Object());

      int keysize = 128;

      if (isKeySize(context.getAlgorithm(), "AES192"))
        keysize = 192;

      if (isKeySize(context.getAlgorithm(), "AES256"))
        keysize = 256;

      aesEngine.setKeySize(keysize);
      aesEngine.setKey(password.toArray());
      aesEngine.setIv(iv.toByteArray());

      // GCM uses a 128-bit tag.
      if (isGcm()) {
        aesEngine.setAuthenticated(true);
        aesEngine.setTagBits(128);
        aesEngine.setMode(6);
      }
    }
    else if (isAlgorithm(context.getAlgorithm(), "DES")) {
      desEngine = new ParamsSpec(null, new Object());
      desEngine.setKey(password.toArray());
      desEngine.setIv(iv.toByteArray());
    }
    else {
      defaultEngine = new TypedPair(null, new Object());
      defaultEngine.setKey(password.toArray());
      defaultEngine.setIv(iv.toByteArray());
    }

    // The buffer starts with the IV bytes, so they are encoded and emitted ahead of the first
    // ciphertext.
    buffer.assign(iv.toByteArray(), iv.length());
  }


  /**
   * Encrypts the given text and writes it to the stream.
   *
   * @param data
   */
  @Override
  public void update(String data) {
    processBytes(StringUtils.getBytes(data), false);
  }


  /**
   * Writes the terminating data to the stream.
   */
  @Override
  public void finish() {
    processBytes(EMPTY_BYTES, true);
    logInfo("Encrypting finished.");
    logDebug(formatMessage("Encrypt result: {0}", resultBuffer.getString()));
    resultBuffer.reset();
  }


  /**
   * Writes the given data to the stream.
   *
   * @param data
   * @param finished
   */
  private void processBytes(byte[] data, boolean finished) {
    byte[] encrypted = null;

    if (isAes())
      encrypted = aesEngine.process(data, finished);
    else if (isAlgorithm(context.getAlgorithm(), "DES"))
      encrypted = desEngine.process(data, finished);
    else
      encrypted = defaultEngine.process(data, finished);

    // If the engine returns no bytes, nothing is emitted and the buffered bytes wait.
    if (encrypted.length > 0) {
      buffer.append(encrypted);

      // only whole 3-byte groups are encoded until the final block
      int length = buffer.length() / 3 * 3;
      ByteBuilder encoded = new ByteBuilder();
      ByteSlice barr = new ByteSlice();

      // The final call encodes everything left, with padding if needed.
      if (finished)
        length = buffer.length();

      barr.assign(buffer.toArray(), length);
      encoded.setString(StringUtils.toBase64(barr.toArray()));

      writeSlice(buffer, length);
      appendResult(encoded.getString());

      // Without settings, output gathers in fallbackBuffer, which initialize clears.
      if (settings != null)
        settings.emit(0, encoded.getString());
      else
        fallbackBuffer.append(encoded.getString());
    }
  }


  /**
   * Records the given output when the parent's level is 3.
   *
   * @param s
   */
  private void appendResult(final String s) {
    // resultBuffer only feeds the debug log in finish, which then clears it.
    if (getParent() != null && getParent().getLevel() == 3)
        resultBuffer.append(s);
  }


  /**
   * Prepares the initialization vector for the algorithm.
   *
   * @param algorithm
   * @param iv
   */
  private void prepareKey(String algorithm, ByteBuilder iv) {
    // These are IV sizes in bits: AES 128, DES or 3DES 64, and GCM 96, which overrides AES. GCM
    // gives 12 bytes. Any other algorithm gives 0.
    int bits = 0;

    if (isAes())
      bits = 128;

    if (isAlgorithm(algorithm, "DES")
      || isAlgorithm(algorithm, "3DES"))
      bits = 64;

    if (isGcm())
      bits = 96;

    final int length = bits / Byte.SIZE;

    iv.reset();
    BinaryUtils.writeLength(iv, length);
  }
}
