package DortaVio;

/**
 * Base class for cipher classes
 */
public abstract class AbstractKeyEngine extends AsymmetricAlgorithm
{
    protected int keyLength = 0;
    protected CipherSpec[] cipherSpecs = null;

    /**
     * Sets the key length for the cipher (check with the supported lengths of the cipher)
     * @param length the key length
     * @throws CryptoException2
     */
    public void setKeyLength(int length) throws CryptoException2
    {
        // The requested length is checked against cipherSpecs before keyLength changes;
        // cipherSpecs stays null unless a subclass assigns it.
        if (!Base64Codec2.isSupported(cipherSpecs, length))
        {
            Base64Codec2.reportUnsupported(cipherSpecs);
        }
        keyLength = length;
    }
}
