package DortaVio;

/**
 * AES-GCM (aes-gcm, aesgcm) of the FIPS provider of the crypto provider example, from the given JCA
 * provider (BCFIPS: Bouncy Castle FIPS, installed by the application).
 */
class FipsAesGcmCipher extends PrimaryAeadCipher
{
  public FipsAesGcmCipher(String name, String provider)
  {
    super(provider);
    if (!name.equalsIgnoreCase("aes-gcm") && !name.equalsIgnoreCase("aesgcm"))
      throw new CryptoException4("Could not create symmetric algorithm: \"" + name + "\" not supported.");
  }
}
