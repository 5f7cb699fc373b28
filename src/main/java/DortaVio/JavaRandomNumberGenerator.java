package DortaVio;

import java.security.SecureRandom;

/**
 * A random generator of the Java platform (java.security.SecureRandom); "default" and "nonceandiv"
 * are both the platform's strong generator.
 */
class JavaRandomNumberGenerator extends RandomGenerator
{
  private final SecureRandom random = new SecureRandom();
  private final String name;

  public JavaRandomNumberGenerator(String name)
  {
    this.name = name;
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
