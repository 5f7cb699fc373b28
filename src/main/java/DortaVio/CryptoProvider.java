package DortaVio;

import java.util.Arrays;
import java.util.List;

/**
 * A provider of cryptographic algorithms: the hash, keyed hash, random, symmetric and asymmetric
 * algorithms it supports, by name. Applications may install their own (see CryptoProviders); what a
 * provider does not override comes from the Java platform.
 */
abstract class CryptoProvider
{
  private static final List ASYMMETRIC = Arrays.asList(new String[] {"dsa", "ecdsa", "rsa"});
  private static final List HASHES = Arrays.asList(new String[] {"md5", "sha1", "sha224", "sha-224", "sha256",
      "sha-256", "sha384", "sha-384", "sha512", "sha-512"});
  private static final List KEYED_HASHES = Arrays.asList(new String[] {"hmacmd5", "hmacsha1", "hmacsha224",
      "hmacsha256", "hmacsha384", "hmacsha512"});
  private static final List RANDOM = Arrays.asList(new String[] {"default", "nonceandiv"});
  private static final List SYMMETRIC = Arrays.asList(new String[] {"aes", "3des", "tripledes"});

  public abstract String getName();

  /** Names of the asymmetric algorithms the JCA offers, for the providers built on it. */
  public List getAsymmetricAlgorithms()
  {
    return ASYMMETRIC;
  }

  /** Names of the hash algorithms of the Java platform. */
  public List getHashAlgorithms()
  {
    return HASHES;
  }

  /** Names of the keyed hash algorithms of the Java platform. */
  public List getKeyedHashAlgorithms()
  {
    return KEYED_HASHES;
  }

  /** Names of the random generators of the Java platform. */
  public List getRandomGenerators()
  {
    return RANDOM;
  }

  /** Names of the symmetric algorithms the JCA offers, for the providers built on it. */
  public List getSymmetricAlgorithms()
  {
    return SYMMETRIC;
  }

  /** Asymmetric algorithms come from the installed providers. */
  public AsymmetricAlgorithm createAsymmetricAlgorithm(String name) throws CryptoException2
  {
    throw new CryptoException2("Could not create asymmetric algorithm: \"" + name + "\" not supported.");
  }

  /** The platform's hash algorithm of the name; the MD digests are refused in FIPS mode. */
  public HashAlgorithm createHashAlgorithm(String name) throws CryptoException2
  {
    String lower = name.toLowerCase();
    if (CryptoProviders.isFipsMode() && lower.startsWith("md"))
      throw new CryptoException2("Hash algorithm \"" + name + "\" is not supported in FIPS compliance mode.");
    if (!getHashAlgorithms().contains(lower))
      throw new CryptoException2("Could not create hash algorithm: \"" + name + "\" not supported.");
    try
    {
      return HashAlgorithm.getInstance(lower);
    }
    catch (ResetException e)
    {
      throw new CryptoException2(e.getMessage());
    }
  }

  public HashAlgorithm createHash(String name) throws CryptoException2
  {
    return createHashAlgorithm(name);
  }

  public HashAlgorithm createMessageDigest(String name) throws CryptoException2
  {
    return createHashAlgorithm(name);
  }

  /** The platform's keyed hash algorithm (HMAC) of the name; HMAC-MD5 is refused in FIPS mode. */
  public KeyedHashAlgorithm createKeyedHashAlgorithm(String name) throws CryptoException2
  {
    String lower = name.toLowerCase();
    if (CryptoProviders.isFipsMode() && lower.startsWith("hmacmd"))
      throw new CryptoException2("Keyed hash algorithm \"" + name + "\" is not supported in FIPS compliance mode.");
    if (!getKeyedHashAlgorithms().contains(lower))
      throw new CryptoException2("Could not create keyed hash algorithm: \"" + name + "\" not supported.");
    try
    {
      return KeyedHashAlgorithm.getInstance(lower);
    }
    catch (ResetException e)
    {
      throw new CryptoException2(e.getMessage());
    }
  }

  /** The platform's random generator ("rng", "default" or "nonceandiv"). */
  public RandomGenerator createRandomGenerator(String name) throws CryptoException2
  {
    String lower = name.toLowerCase();
    if (lower.equals("rng"))
      lower = "default";
    if (!getRandomGenerators().contains(lower))
      throw new CryptoException2("Could not create random number generator: \"" + name + "\" not supported.");
    try
    {
      return RandomGenerator.getInstance("RNG");
    }
    catch (RandomGeneratorException e)
    {
      throw new CryptoException2(e.getMessage());
    }
  }

  public RandomGenerator createRandomNumberGenerator(String name) throws CryptoException2
  {
    return createRandomGenerator(name);
  }

  /** Symmetric algorithms come from the installed providers. */
  public SymmetricAlgorithm createSymmetricAlgorithm(String name) throws CryptoException2
  {
    throw new CryptoException2("Could not create symmetric algorithm: \"" + name + "\" not supported.");
  }
}
