package DortaVio;

/**
 * A random generator (default, nonceandiv) of the FIPS provider of the crypto provider example, the JCA provider BCFIPS
 * (Bouncy Castle FIPS, installed by the application).
 */
class FipsRandomNumberGenerator extends JavaRandomNumberGenerator
{
  public FipsRandomNumberGenerator(String name)
  {
    super(name, "BCFIPS");
  }
}
