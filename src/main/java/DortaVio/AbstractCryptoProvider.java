package DortaVio;

/**
 * Base of the asymmetric key handlers that import, generate and use RSA, DSA and EC keys.
 */
public abstract class AbstractCryptoProvider extends AsymmetricAlgorithm
{
}
