package DortaVio;

/**
 * Base of the asymmetric (public key) algorithms a crypto provider creates.
 */
public abstract class AsymmetricAlgorithm {
}
