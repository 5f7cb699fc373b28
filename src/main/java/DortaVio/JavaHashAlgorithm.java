package DortaVio;

import java.security.MessageDigest;

/**
 * A hash algorithm of the Java platform (java.security.MessageDigest), by its provider name
 * (md5, sha1, sha224, sha-224, sha256 ...), from any JCA provider or from the given one.
 */
class JavaHashAlgorithm extends HashAlgorithm
{
  private final MessageDigest digest;

  public JavaHashAlgorithm(String name)
  {
    this(name, null);
  }

  /** The hash algorithm of the given JCA provider (null: the first that has it). */
  public JavaHashAlgorithm(String name, String provider)
  {
    String jdkName = TlsUtils.jdkDigestName(name.replace("-", ""));
    try
    {
      digest = provider == null ? MessageDigest.getInstance(jdkName) : MessageDigest.getInstance(jdkName, provider);
    }
    catch (Exception e)
    {
      throw new CryptoException4("Could not create hash algorithm: \"" + name + "\" not supported.");
    }
    digestLength = digest.getDigestLength() * 8;
  }

  @Override
  public void init()
  {
    digest.reset();
  }

  @Override
  protected void update(byte[] buffer, int offset, int length)
  {
    digest.update(buffer, offset, length);
  }

  @Override
  protected byte[] finalizeDigest()
  {
    digestValue = digest.digest();
    return digestValue;
  }
}
