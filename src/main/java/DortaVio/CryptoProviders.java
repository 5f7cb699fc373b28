package DortaVio;

import java.util.Collections;
import java.util.List;

/**
 * The crypto provider in use: the one the application installed, or else the Java platform's.
 * Also holds the FIPS compliance mode, in which the platform provider refuses the MD digests.
 */
class CryptoProviders
{
  private static final CryptoProvider PLATFORM = new PlatformProvider();

  private static CryptoProvider provider = null;
  private static boolean fipsMode = false;

  public static synchronized CryptoProvider current()
  {
    return provider != null ? provider : PLATFORM;
  }

  /**
   * Installs a provider: a CryptoProvider, or a CryptoProvider class or class name. Null or an
   * empty name goes back to the platform provider.
   */
  public static synchronized void setProvider(Object value)
  {
    if (value == null || value.toString().trim().length() == 0)
    {
      provider = null;
    }
    else if (value instanceof CryptoProvider)
    {
      provider = (CryptoProvider) value;
    }
    else
    {
      try
      {
        Class type = value instanceof Class ? (Class) value : Class.forName(value.toString().trim());
        provider = (CryptoProvider) type.newInstance();
      }
      catch (Exception e)
      {
        throw new IllegalArgumentException("Cannot load the crypto provider " + value + ": " + e);
      }
    }
  }

  public static synchronized void setFipsMode(boolean value)
  {
    fipsMode = value;
  }

  public static synchronized boolean isFipsMode()
  {
    return fipsMode;
  }

  /** The Java platform's provider: hashes, HMACs and random generators, no ciphers. */
  private static class PlatformProvider extends CryptoProvider
  {
    @Override
    public String getName()
    {
      return "Java Platform Crypto Provider";
    }

    @Override
    public List getAsymmetricAlgorithms()
    {
      return Collections.EMPTY_LIST;
    }

    @Override
    public List getSymmetricAlgorithms()
    {
      return Collections.EMPTY_LIST;
    }
  }
}
