package DortaVio;

/**
 * Cipher parameters for the Salsa20 stream cipher algorithm.
 */
public class Salsa20Parameters extends BaseCipherParams
{
    protected long counter = 0; //Message block counter

    private int rounds = 0; //The number of rounds used in the transformation
    private int mode = Salsa20Engine.SALSA20_MODE; //The encryption mode

    /**
     * Initializes the supported sizes and defaults.
     */
    public Salsa20Parameters()
    {
        // IVs of 128 or 256 bits, that is 16 or 32 bytes. The key size is fixed at 512 bits.
        legalIVSizes = new CipherSpec[] { new CipherSpec(128, 256, 128) };
        legalKeySizes = new CipherSpec[] { new CipherSpec(512, 512, 0) };

        blockSize = 512;
        keySize = 512;
        // generateIV therefore yields 32 bytes unless ivSize changes; generateKey yields 64.
        ivSize = 256;
        rounds = 20;
        cipherMode = 1;
    }

    /**
     * Set the number of rounds
     *
     * @param value the number of rounds
     */
    public void setRounds(int value) throws CryptoException2
    {
        // Any other count throws and leaves rounds unchanged.
        if (value != 8 && value != 12 && value != 20)
            throw new CryptoException2("The number of rounds must be 8, 12, or 20.");

        rounds = value;
    }

    /**
     * Sets the encryption mode.
     *
     * @param value the mode
     */
    public void setMode(int value)
    {
        // Not checked; the value is passed to the ciphers as given.
        mode = value;
    }

    /**
     * Set the encryption key to a copy of the given bytes.
     *
     * @param value the cipher encryption key
     */
    @Override
    public void setKey(byte[] value)
    {
        // Cloned so later changes to the caller's array do not reach the key. A null value throws
        // NullPointerException.
        key = value.clone();
    }

    /**
     * Generates a new random initialization vector.
     */
    @Override
    public void generateIV() throws CryptoException2
    {
        byte[] iv = Base64Codec2.randomBytes(ivSize / 8);
        this.setIV(iv);
    }

    /**
     * Generates a new random encryption key.
     */
    @Override
    public void generateKey() throws CryptoException2
    {
        byte[] key = Base64Codec2.randomBytes(keySize / 8);
        setKey(key);
    }

    /**
     * Get an initialized Salsa20 Cipher2 instance
     *
     * @param key a byte array with Cipher2 key data
     * @param iv a byte array with vector data
     *
     * @return An initialized instance of a Salsa20 Cipher2
     */
    @Override
    public Cipher2 createCipher(byte[] key, byte[] iv) throws CryptoException2
    {
        // Uses the key and IV arguments rather than the stored ones, together with the current
        // counter, rounds and mode.
        return new StreamWrapper(key, iv, paddingMode, cipherMode, counter, rounds, mode);
    }

    /**
     * Get an initialized Salsa20 block stream Cipher2 instance
     * 
     * @param key a byte array with Cipher2 key data
     * @param iv a byte array with vector data
     *
     * @return An initialized instance of a Salsa20 Cipher2
     */
    @Override
    public Cipher2 createBlockStream(byte[] key, byte[] iv) throws CryptoException2
    {
        return new EncryptedBlockStream(key, iv, paddingMode, cipherMode, counter, rounds, mode);
    }
}
