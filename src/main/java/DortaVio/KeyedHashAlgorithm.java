package DortaVio;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base of the keyed hash algorithms (HMAC): a hash algorithm with a key.
 */
public abstract class KeyedHashAlgorithm extends HashAlgorithm {

  protected byte[] key = new byte[0];

  /** Creates the keyed hash algorithm of the given name (HMACSHA1, HMACSHA256, HMACMD5 ...). */
  public static KeyedHashAlgorithm getInstance(String name) throws ResetException {
    return new JdkMac(name);
  }

  public byte[] getKey() {
    return key.clone();
  }

  public void setKey(byte[] value) throws ResetException {
    key = value == null ? new byte[0] : value.clone();
    init();
  }

  /** An HMAC of javax.crypto. */
  private static class JdkMac extends KeyedHashAlgorithm {

    private Mac mac;

    JdkMac(String name) throws ResetException {
      String n = name.toUpperCase();
      if (n.startsWith("HMAC")) {
        n = n.substring(4);
      }
      n = TlsUtils.jdkDigestName(n).replace("-", "");
      try {
        mac = Mac.getInstance("Hmac" + n);
      } catch (Exception e) {
        throw new ResetException("Keyed hash algorithm " + name + " is not supported.");
      }
      digestLength = mac.getMacLength() * 8;
      init();
    }

    @Override
    public void init() throws ResetException {
      try {
        // HMAC pads the key with zeros, so an empty key is the same as one zero byte
        mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, mac.getAlgorithm()));
      } catch (Exception e) {
        throw new ResetException(e.getMessage());
      }
    }

    @Override
    protected void update(byte[] buffer, int offset, int length) {
      mac.update(buffer, offset, length);
    }

    @Override
    protected byte[] finalizeDigest() {
      return mac.doFinal();
    }
  }
}
