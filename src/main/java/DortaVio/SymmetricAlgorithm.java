package DortaVio;

/**
 * Base of the symmetric (secret key) algorithms a crypto provider creates.
 */
public abstract class SymmetricAlgorithm {
}
