package DortaVio;

import java.security.SecureRandom;

/**
 * The default ("RNG") random generator: the platform's SecureRandom.
 */
class DefaultRandomGenerator extends RandomGenerator {

    private final SecureRandom random = new SecureRandom();

    @Override
    public void nextBytes(byte[] buffer) {
        random.nextBytes(buffer);
    }

    /** Adds the seed to the randomness of the generator. */
    @Override
    public void setSeed(byte[] seed) {
        random.setSeed(seed);
    }
}
