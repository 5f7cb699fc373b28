package DortaVio;

/**
 * Creates the symmetric algorithms of the Java platform by name and sets their block mode.
 */
class CipherFactory
{
    /** The algorithm of the given name: "aes", or "3des" / "tripledes". */
    public static BaseCipherParams create(String name)
    {
        return new JavaSymmetricAlgorithm(name, null);
    }

    /** Sets the block mode: 1 CBC, 2 ECB, 3 OFB, 4 CFB, 5 CTS. */
    public static void init(BaseCipherParams algorithm, int mode)
    {
        algorithm.setCipherMode(mode);
    }
}
