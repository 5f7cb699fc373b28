package DortaVio;

import java.security.MessageDigest;

/**
 * A hash algorithm of the Java platform (java.security.MessageDigest), by its provider name
 * (md5, sha1, sha224, sha-224, sha256 ...).
 */
class JavaHashAlgorithm extends HashAlgorithm
{
  private final MessageDigest digest;

  public JavaHashAlgorithm(String name) throws CryptoException2
  {
    try
    {
      digest = MessageDigest.getInstance(TlsUtils.jdkDigestName(name.replace("-", "")));
    }
    catch (Exception e)
    {
      throw new CryptoException2("Could not create hash algorithm: \"" + name + "\" not supported.");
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
