/*
 * Factory that maps algorithm names to the platform-backed implementations. Each create method
 * checks the name against the base class's supported lists and, when it is absent, throws
 * CryptoException2 quoting the name as given. Hash, keyed hash and random generator names are
 * lowercased before the lookup. createHash simply delegates to createHashAlgorithm.
 */
package DortaVio;

class JavaCryptoProvider extends CryptoProvider
{
  public JavaCryptoProvider()
  {
  }

  @Override
  public String getName()
  {
    return "Acme Java Platform Crypto Provider";
  }

  @Override
  public AsymmetricAlgorithm createAsymmetricAlgorithm(String paramString)
    throws CryptoException2
  {
    // Asymmetric names are not lowercased, so the list lookup is case-sensitive, and "ecdh" is
    // accepted even when the list lacks it.
    if ((!getAsymmetricAlgorithms().contains(paramString)) && (!paramString.equals("ecdh")))
      throw new CryptoException2("Could not create asymmetric algorithm: \"" + paramString + "\" not supported.");
    return new AsymmetricCrypto(paramString);
  }

  @Override
  public HashAlgorithm createHashAlgorithm(String paramString)
    throws CryptoException2
  {
    String str = paramString.toLowerCase();
    if (getHashAlgorithms().contains(str))
      return new JavaHashAlgorithm(str);
    throw new CryptoException2("Could not create hash algorithm: \"" + paramString + "\" not supported.");
  }

  @Override
  public HashAlgorithm createHash(String paramString)
    throws CryptoException2
  {
    return createHashAlgorithm(paramString);
  }

  @Override
  public KeyedHashAlgorithm createKeyedHashAlgorithm(String paramString)
    throws CryptoException2
  {
    String str = paramString.toLowerCase();
    if (getKeyedHashAlgorithms().contains(str))
      return new JavaKeyedHashAlgorithm(str);
    throw new CryptoException2("Could not create keyed hash algorithm: \"" + paramString + "\" not supported.");
  }

  @Override
  public RandomGenerator createRandomGenerator(String paramString)
    throws CryptoException2
  {
    String str = paramString.toLowerCase();

    // "rng" is an alias: "RNG" becomes "rng" and then "default" before the lookup.
    if (str.equals("rng"))
      str = "default";
    if (getRandomGenerators().contains(str))
      return new JavaRandomNumberGenerator(str);
    throw new CryptoException2("Could not create random number generator: \"" + paramString + "\" not supported.");
  }

  @Override
  public SymmetricAlgorithm createSymmetricAlgorithm(String paramString)
    throws CryptoException2
  {
    String str = paramString.toLowerCase();
    // AES-GCM in either spelling and any case goes to PrimaryAeadCipher before the supported list
    // is checked.
    if ((str.equals("aes-gcm")) || (str.equals("aesgcm"))) {
      return new PrimaryAeadCipher();
    }
    // The list lookup uses the name as given, while the algorithm is built from the lowercased
    // form.
    if (getSymmetricAlgorithms().contains(paramString)) {
      return new JavaSymmetricAlgorithm(str, null);
    }
    throw new CryptoException2("Could not create symmetric algorithm: \"" + paramString + "\" not supported.");
  }
}
