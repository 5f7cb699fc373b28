package DortaVio;

/**
 * Settings of the crypto code.
 */
class CryptoConfig {

  /** Whether only FIPS-approved algorithms may be used (MD digests are refused). */
  public static boolean FIPS_MODE = false;
}
