/*
 * Derives key and IV bytes from a password, a salt and an iteration count. deriveKey asks pbkdf
 * for the combined length and splits the output, key first. pbkdf passes any algorithm whose name
 * contains hmac to HmacKeyGenerator. Otherwise it chains digest blocks, rehashing each block
 * iterationCount minus one more times and copying bytes out until the length is reached.
 */
package DortaVio;

public class PasswordKeyDeriver {

  private static byte[] emptyBytes = new byte[0];

  private String digestAlgorithm;
  private String passwordText;
  private byte[] salt;

  public PasswordKeyDeriver() {
    // These defaults apply until the setters are called: an MD5 digest, an empty password and an
    // empty salt.
    this.digestAlgorithm = "MD5";
    this.passwordText = "";
    this.salt = new byte[0];
  }

  public void setDigestAlgorithm(String value) {
    this.digestAlgorithm = value;
  }

  public void setPasswordText(String value) {
    this.passwordText = value;
  }

  public void setSalt(byte[] value) {
    this.salt = value;
  }

  /**
   * Fills key and iv in place, and either may be null, in which case it takes no bytes. A 16-byte
   * key and an 8-byte IV request 24 bytes: bytes 0 to 15 go to the key and 16 to 23 to the IV.
   */
  public void deriveKey(int iterationCount, byte[] key, byte[] iv, boolean passwordFirst)
      throws ResetException {

    int length = 0;
    if (key != null)
      length += key.length;

    if (iv != null)
      length += iv.length;

    byte[] keyAndIv =
        pbkdf(iterationCount, digestAlgorithm, passwordText, salt, length, passwordFirst);
    int offset = 0;
    if (key != null) {
      System.arraycopy(keyAndIv, offset, key, 0, key.length);
      offset += key.length;
    }

    if (iv != null) {
      System.arraycopy(keyAndIv, offset, iv, 0, iv.length);
      offset += iv.length;
    }
  }

  public static byte[] pbkdf(int iterationCount, String digestAlgorithm, String password,
      byte[] salt, int length, boolean passwordFirst) throws ResetException {

    if (digestAlgorithm.toLowerCase().indexOf("hmac") >= 0) {
      HmacKeyGenerator mac = new HmacKeyGenerator();
      mac.setAlgorithm(digestAlgorithm);
      // The generator takes its length in bits, so the byte count is multiplied by 8.
      mac.setKeyBits(length * 8);
      mac.setPassword(StringUtils.toBytes(password));
      mac.setIterationCount(iterationCount);
      mac.setSalt(salt);
      return mac.generate();
    }

    HashAlgorithm digestUtil = TlsUtils.getDigest(digestAlgorithm);

    byte[] passwordBytes;
    if (password == null || password.length() <= 0)
      passwordBytes = emptyBytes;
    else
      passwordBytes = StringUtils.toBytes(password);

    if (salt == null)
      salt = emptyBytes;

    byte[] keyBuffer = new byte[length];
    byte[] last = emptyBytes;
    int blockCount = 0;
    int blockByte = 0;
    int written = 0;

    // Each block hashes the previous block, the password and the salt.
    while (written < length) {
      digestUtil.init();

      // passwordFirst decides whether the previous block is hashed before or after the password;
      // for the first block it is empty either way.
      if (!passwordFirst) {
        digestUtil.digestInto(last, 0, last.length, last, 0);
      }

      digestUtil.digestInto(passwordBytes, 0, passwordBytes.length, passwordBytes, 0);

      if (passwordFirst) {
        digestUtil.digestInto(last, 0, last.length, last, 0);
      }

      digestUtil.digestPart(salt, 0, salt.length);

      last = TlsUtils.finish(digestUtil);

      // An iterationCount of 1 or less adds no extra rounds.
      for (int j = 1; j < iterationCount; j++) {
        digestUtil.init();
        last = digestUtil.digest(last);
      }

      // Copies as much of this block as still fits. With a 16-byte digest and a length of 24, the
      // first block gives 16 bytes and the next gives 8.
      while (written < length && blockByte < last.length) {
        keyBuffer[written++] = last[blockByte++];
      }
      blockCount++;
      blockByte = 0;
    }

    return keyBuffer;
  }
}
