package DortaVio;

/**
 * Base of the symmetric algorithms: holds the key, the initialization vector and their sizes,
 * and creates the encrypting and decrypting transforms.
 */
public abstract class BaseCipherParams extends SymmetricAlgorithm
{
    protected byte[] key = null;
    protected byte[] iv = null;

    // sizes in bits
    protected int keySize = 0;
    protected int blockSize = 0;
    protected int ivSize = 0;

    protected int cipherMode = 1;
    protected int paddingMode = 1;

    protected CipherSpec[] legalKeySizes = null;
    protected CipherSpec[] legalIVSizes = null;

    public byte[] getKey() throws CryptoException2
    {
        if (key == null)
            generateKey();
        return key.clone();
    }

    public void setKey(byte[] value)
    {
        key = value.clone();
    }

    public byte[] getIv() throws CryptoException2
    {
        if (iv == null)
            generateIV();
        return iv.clone();
    }

    public void setIv(byte[] value)
    {
        iv = value.clone();
    }

    public void setIV(byte[] value)
    {
        setIv(value);
    }

    public int getKeySize()
    {
        return keySize;
    }

    public int getBlockSize()
    {
        return blockSize;
    }

    public int getCipherMode()
    {
        return cipherMode;
    }

    public void setCipherMode(int value)
    {
        cipherMode = value;
    }

    public int getPaddingMode()
    {
        return paddingMode;
    }

    public void setPaddingMode(int value)
    {
        paddingMode = value;
    }

    public abstract void generateKey() throws CryptoException2;

    public abstract void generateIV() throws CryptoException2;

    /**
     * Creates the encrypting transform.
     */
    public abstract Cipher2 createCipher(byte[] key, byte[] iv) throws CryptoException2;

    /**
     * Creates the decrypting transform.
     */
    public abstract Cipher2 createBlockStream(byte[] key, byte[] iv) throws CryptoException2;

    /**
     * Creates the encrypting transform with the current key and IV, generating those not set.
     */
    public Cipher2 initCipher() throws CryptoException2
    {
        if (key == null)
            generateKey();
        if (iv == null)
            generateIV();
        return createCipher(key, iv);
    }

    /**
     * Creates the decrypting transform with the current key and IV.
     */
    public Cipher2 initAadCipher() throws CryptoException2
    {
        return createBlockStream(key, iv);
    }

    public Cipher2 initCipherWith(byte[] key, byte[] iv) throws CryptoException2
    {
        return createCipher(key, iv);
    }

    public Cipher2 initAadCipherWith(byte[] key, byte[] iv) throws CryptoException2
    {
        return createBlockStream(key, iv);
    }

    /**
     * Creates the decrypting transform for the key and IV as a {@link CipherInstance}: decryptInto
     * takes the data up to the last, decrypt the last data.
     */
    public CipherInstance createDecryptor(byte[] key, byte[] iv) throws CryptoException2
    {
        final Cipher2 transform = createBlockStream(key, iv);
        return new CipherInstance()
        {
            public byte[] decrypt(byte[] input, int offset, int length) throws Exception
            {
                return transform.doFinal(input, offset, length);
            }

            public int decryptInto(byte[] input, int offset, int length, byte[] output, int outputOffset)
                throws Exception
            {
                byte[] out = transform.update(input, offset, length);
                System.arraycopy(out, 0, output, outputOffset, out.length);
                return out.length;
            }
        };
    }
}
