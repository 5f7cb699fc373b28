package DortaVio;

/**
 * Base of the asymmetric algorithms that work over the platform's key factories and signatures.
 */
abstract class CryptoBase extends AsymmetricAlgorithm {
}
