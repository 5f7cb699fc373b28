package DortaVio;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A keyed hash algorithm (HMAC) of the Java platform (javax.crypto.Mac), by its provider name
 * (hmacmd5, hmacsha1, hmacsha256 ...), from any JCA provider or from the given one.
 */
class JavaKeyedHashAlgorithm extends KeyedHashAlgorithm
{
  private final Mac mac;

  public JavaKeyedHashAlgorithm(String name)
  {
    this(name, null);
  }

  /** The keyed hash algorithm of the given JCA provider (null: the first that has it). */
  public JavaKeyedHashAlgorithm(String name, String provider)
  {
    String n = name.toUpperCase();
    if (n.startsWith("HMAC"))
      n = n.substring(4);
    String jdkName = "Hmac" + TlsUtils.jdkDigestName(n).replace("-", "");
    try
    {
      mac = provider == null ? Mac.getInstance(jdkName) : Mac.getInstance(jdkName, provider);
    }
    catch (Exception e)
    {
      throw new CryptoException4("Could not create keyed hash algorithm: \"" + name + "\" not supported.");
    }
    digestLength = mac.getMacLength() * 8;
    init();
  }

  @Override
  public void init()
  {
    try
    {
      // HMAC pads the key with zeros, so an empty key is the same as one zero byte
      mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, mac.getAlgorithm()));
    }
    catch (Exception e)
    {
      throw new ResetException(e.getMessage());
    }
  }

  @Override
  protected void update(byte[] buffer, int offset, int length)
  {
    mac.update(buffer, offset, length);
  }

  @Override
  protected byte[] finalizeDigest()
  {
    digestValue = mac.doFinal();
    return digestValue;
  }
}
