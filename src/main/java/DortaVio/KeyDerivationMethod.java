package DortaVio;

/**
 * Base of the key derivation functions: derive the requested number of bytes from a seed.
 */
public abstract class KeyDerivationMethod
{
	public abstract byte[] deriveKey(byte[] seed, int length) throws CryptoException4;
}
