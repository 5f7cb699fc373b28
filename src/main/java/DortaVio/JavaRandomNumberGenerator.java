package DortaVio;

import java.security.SecureRandom;

/**
 * A random generator of the Java platform (java.security.SecureRandom); "default" and "nonceandiv"
 * are both the platform's strong generator.
 */
class JavaRandomNumberGenerator extends RandomGenerator
{
  private final SecureRandom random;
  private final String name;

  public JavaRandomNumberGenerator(String name)
  {
    this(name, null);
  }

  /** The "DEFAULT" generator of the given JCA provider (null: the platform's strong generator). */
  public JavaRandomNumberGenerator(String name, String provider)
  {
    this.name = name;
    try
    {
      random = provider == null ? new SecureRandom() : SecureRandom.getInstance("DEFAULT", provider);
    }
    catch (Exception e)
    {
      throw new CryptoException4("Could not create random number generator: \"" + name + "\" not supported.");
    }
  }

  public String getName()
  {
    return name;
  }

  @Override
  public void nextBytes(byte[] buffer)
  {
    random.nextBytes(buffer);
  }

  @Override
  public void setSeed(byte[] seed)
  {
    random.setSeed(seed);
  }
}
