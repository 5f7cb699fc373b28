package DortaVio;

/**
 * A hash algorithm (sha1, sha224, sha256, sha384, sha512) of the FIPS provider of the crypto provider example, the JCA provider BCFIPS
 * (Bouncy Castle FIPS, installed by the application).
 */
class FipsHashAlgorithm extends JavaHashAlgorithm
{
  public FipsHashAlgorithm(String name)
  {
    super(name, "BCFIPS");
  }
}
