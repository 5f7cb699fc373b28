/*
 * Crypto provider that hands out only algorithms on fixed allow-lists. Each factory lowercases the
 * requested name, matches it against a list or fixed names, and builds the matching
 * implementation. Anything else gets a CryptoException4 that quotes the name as given. Asymmetric,
 * hash, keyed-hash and random names come from the lists filled in the constructor; symmetric names
 * are checked directly in code.
 */
package DortaVio;

import java.util.List;
import java.util.Vector;

class FipsProvider extends CryptoProvider
{
	/**
	 * Raw lists of lowercase names, compared against the lowercased request.
	 */
	private List asymmetricAlgorithms = new Vector<>();
	private List hashAlgorithms = new Vector<>();
	private List keyedHashAlgorithms = new Vector<>();
	private List randomAlgorithms = new Vector<>();
	private List symmetricAlgorithms = new Vector<>();

	public FipsProvider()
	{
		asymmetricAlgorithms.add("dsa");
		asymmetricAlgorithms.add("ecdsa");
		asymmetricAlgorithms.add("rsa");
		hashAlgorithms.add("sha1");
		hashAlgorithms.add("sha224");
		// Hyphenated and plain spellings are both listed, so "SHA-256" and "sha256" are both
		// accepted.
		hashAlgorithms.add("sha-224");
		hashAlgorithms.add("sha256");
		hashAlgorithms.add("sha-256");
		hashAlgorithms.add("sha384");
		hashAlgorithms.add("sha-384");
		hashAlgorithms.add("sha512");
		hashAlgorithms.add("sha-512");
		keyedHashAlgorithms.add("hmacsha1");
		keyedHashAlgorithms.add("hmacsha224");
		keyedHashAlgorithms.add("hmacsha256");
		keyedHashAlgorithms.add("hmacsha384");
		keyedHashAlgorithms.add("hmacsha512");
		randomAlgorithms.add("default");
		randomAlgorithms.add("nonceandiv");
		// createSymmetricAlgorithm does not read this list; it tests its names directly.
		symmetricAlgorithms.add("aes");
		symmetricAlgorithms.add("aes-gcm");
		symmetricAlgorithms.add("3des");
		symmetricAlgorithms.add("tripledes");
	}

	@Override
	public String getName()
	{
		return "Example Vendor FIPS-Complaint Crypto Provider";
	}

	@Override
	public AsymmetricAlgorithm createAsymmetricAlgorithm(String a_algorithm) throws CryptoException4
	{
		String algorithm = a_algorithm.toLowerCase();

		// "ecdh" is accepted even though it is not in the list.
		if (!asymmetricAlgorithms.contains(algorithm) && !algorithm.equals("ecdh")) {
			throw new CryptoException4("Could not create asymmetric algorithm: \"" + a_algorithm + "\" not supported.");
		}

		// The lowercased name is passed on; for example, "RSA" becomes "rsa".
		return (AsymmetricAlgorithm)(new AsymmetricCrypto(algorithm));
	}

	@Override
	public HashAlgorithm createHashAlgorithm(String a_algorithm) throws CryptoException4
	{
		String algorithm = a_algorithm.toLowerCase();

		if (hashAlgorithms.contains(algorithm)) {
			return (HashAlgorithm)(new FipsHashAlgorithm(algorithm));
		}

		// MD5 and MD2 get a message saying they are refused in compliance mode; any other unknown
		// name gets the generic message.
		if (!algorithm.equals("md5") && !algorithm.equals("md2")) {
			throw new CryptoException4("Could not create hash algorithm: \"" + a_algorithm + "\" not supported.");
		}

		throw new CryptoException4("Hash algorithm \"" + a_algorithm + "\" is not supported in FIPS compliance mode.");
	}

	@Override
	public HashAlgorithm createMessageDigest(String a_algorithm) throws CryptoException4
	{
		return createHashAlgorithm(a_algorithm);
	}

	@Override
	public KeyedHashAlgorithm createKeyedHashAlgorithm(String a_algorithm) throws CryptoException4
	{
		String algorithm = a_algorithm.toLowerCase();

		if (keyedHashAlgorithms.contains(algorithm)) {
			return (KeyedHashAlgorithm)(new FipsKeyedHashAlgorithm(algorithm));
		}

		throw new CryptoException4("Could not create keyed hash algorithm: \"" + a_algorithm + "\" not supported.");
	}

	@Override
	public RandomGenerator createRandomNumberGenerator(String a_algorithm) throws CryptoException4
	{
		String algorithm = a_algorithm.toLowerCase();

		// "rng" is an alias for "default".
		if (algorithm.equals("rng")) {
			algorithm = "default";
		}

		if (randomAlgorithms.contains(algorithm)) {
			return (RandomGenerator)(new FipsRandomNumberGenerator(algorithm));
		}

		throw new CryptoException4("Could not create random number generator: \"" + a_algorithm + "\" not supported.");
	}

	@Override
	public SymmetricAlgorithm createSymmetricAlgorithm(String a_algorithm) throws CryptoException4
	{
		String algorithm = a_algorithm.toLowerCase();

		if (algorithm.equals("aes") || algorithm.equals("3des") || algorithm.equals("tripledes")) {
			return new FipsBlockCipher(algorithm, "BCFIPS");
		}

		// "aesgcm" is accepted here even though only "aes-gcm" is listed.
		if (algorithm.equals("aes-gcm") || algorithm.equals("aesgcm")) {
			return new FipsAesGcmCipher(algorithm, "BCFIPS");
		}

		throw new CryptoException4("Could not create symmetric algorithm: \"" + a_algorithm + "\" not supported.");
	}
}
