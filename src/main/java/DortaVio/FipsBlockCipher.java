package DortaVio;

/**
 * A block cipher (aes, 3des, tripledes) of the FIPS provider of the crypto provider example, from the
 * given JCA provider (BCFIPS: Bouncy Castle FIPS, installed by the application).
 */
class FipsBlockCipher extends JavaSymmetricAlgorithm
{
  public FipsBlockCipher(String name, String provider)
  {
    super(name, provider);
  }
}
