package DortaVio;

/**
 * Implements the basics of a pseudorandom number generator.
 */
public abstract class RandomGenerator {

    /**
     * Creates the default ("RNG") random generator.
     * @exception RandomGeneratorException  This will occur when there is a
     *                              problem creating the random generator.
     */
    public static RandomGenerator getDefault()
        throws RandomGeneratorException {
        // Same as getInstance("RNG"), so it throws under the same conditions.
        return getInstance("RNG");
    }

    /**
     * Creates a random generator for the given method.
     * @param method        The method for generating random bits ("RNG" or "RC4").
     * @exception RandomGeneratorException  This will occur when the method
     *                              is not supported.
     */
    public static RandomGenerator getInstance(String method)
        throws RandomGeneratorException {

        // Each call builds a new generator, and no instance is shared between callers.
        if (StringUtil.isSame(method, "RNG"))
            return new DefaultRandomGenerator();

        if (StringUtil.isSame(method, "RC4"))
            return new Rc4RandomGenerator();

        // An unsupported method always throws; null is never returned.
        throw new RandomGeneratorException(
            "Random number generator " + method + " is not supported.");
    }

    public abstract void nextBytes(byte[] buffer);

    public abstract void setSeed(byte[] seed);
}
