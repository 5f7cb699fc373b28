package DortaVio;

/**
 * A keyed hash algorithm (hmacsha1 ... hmacsha512) of the FIPS provider of the crypto provider example, the JCA provider BCFIPS
 * (Bouncy Castle FIPS, installed by the application).
 */
class FipsKeyedHashAlgorithm extends JavaKeyedHashAlgorithm
{
  public FipsKeyedHashAlgorithm(String name)
  {
    super(name, "BCFIPS");
  }
}
