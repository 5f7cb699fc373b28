package DortaVio;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * PBKDF2 (RFC 2898) key generator over an HMAC such as HMACSHA1 or HMACSHA256.
 */
class HmacKeyGenerator {

  private String algorithm = "HMACSHA1";
  private int keyBits = 128;
  private byte[] password = new byte[0];
  private int iterationCount = 1;
  private byte[] salt = new byte[0];

  public void setAlgorithm(String algorithm) {
    this.algorithm = algorithm;
  }

  public void setKeyBits(int keyBits) {
    this.keyBits = keyBits;
  }

  public void setPassword(byte[] password) {
    this.password = password == null ? new byte[0] : password;
  }

  public void setIterationCount(int iterationCount) {
    this.iterationCount = iterationCount;
  }

  public void setSalt(byte[] salt) {
    this.salt = salt == null ? new byte[0] : salt;
  }

  /** Derives keyBits bits from the password and the salt. */
  public byte[] generate() throws ResetException {
    Mac mac;
    try {
      String name = algorithm.toUpperCase();
      if (name.startsWith("HMAC")) {
        name = name.substring(4);
      }
      if (name.startsWith("-")) {
        name = name.substring(1);
      }
      mac = Mac.getInstance("Hmac" + name.replace("-", ""));
      // SecretKeySpec refuses an empty key; HMAC pads keys with zeros, so one zero byte is the same
      mac.init(new SecretKeySpec(password.length == 0 ? new byte[1] : password, mac.getAlgorithm()));
    } catch (Exception e) {
      throw new ResetException("Keyed hash algorithm " + algorithm + " is not supported.");
    }

    int length = keyBits / 8;
    int hashLength = mac.getMacLength();
    byte[] result = new byte[length];
    int blocks = (length + hashLength - 1) / hashLength;
    for (int block = 1; block <= blocks; block++) {
      mac.update(salt);
      mac.update(new byte[] {(byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block});
      byte[] u = mac.doFinal();
      byte[] t = u.clone();
      for (int i = 1; i < iterationCount; i++) {
        u = mac.doFinal(u);
        for (int j = 0; j < t.length; j++) {
          t[j] ^= u[j];
        }
      }
      int offset = (block - 1) * hashLength;
      System.arraycopy(t, 0, result, offset, Math.min(hashLength, length - offset));
    }
    return result;
  }
}
