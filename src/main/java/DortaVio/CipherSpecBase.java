package DortaVio;

/**
 * Base of the block cipher specs whose transforms are made by newEncryptor and newDecryptor: the key
 * and the initialization vector with their legal sizes. minCount holds the cipher mode (1 CBC, 2 ECB,
 * 3 OFB, 4 CFB, 5 CTS) and maxCount the padding (1 none, 2 PKCS7, 3 zeros, 4 ANSI X.923, 5 ISO 10126);
 * macLength is the block size in bits, macKeyBits the size of the IV.
 */
public abstract class CipherSpecBase extends SymmetricAlgorithm
{
    protected byte[] keyBytes = null;
    protected byte[] macKeyBytes = null;

    /** The legal key sizes and block sizes, in bits. */
    protected CipherSpec[] keySizes = null;
    protected CipherSpec[] macSizes = null;

    // sizes in bits
    protected int keyBits = 0;
    protected int macKeyBits = 0;
    protected int macLength = 0;

    protected int minCount = 1;
    protected int maxCount = 1;

    /** Sets the key if its length is legal. */
    public void setKeyBytes(byte[] keyBytes) throws CryptoException4
    {
        if (keySizes != null && !Base64Codec2.isSupported(keySizes, keyBytes.length * 8))
            throw new CryptoException4("Key length is not supported: " + keyBytes.length * 8 + " bits.");
        this.keyBytes = keyBytes.clone();
        keyBits = keyBytes.length * 8;
    }

    /** Sets the initialization vector, which must be one block long. */
    public void setMacKeyBytes(byte[] macKey) throws CryptoException4
    {
        if (macKey.length * 8 != macLength)
            throw new CryptoException4("The initialization vector must be " + macLength / 8 + " bytes long.");
        this.macKeyBytes = macKey.clone();
    }

    /** Sets a random key of keyBits. */
    public abstract void initKey() throws CryptoException4;

    /** Sets a random initialization vector of macKeyBits. */
    public abstract void initMac() throws CryptoException4;

    public abstract Cipher2 newEncryptor(byte[] key, byte[] iv) throws CryptoException4;

    public abstract Cipher2 newDecryptor(byte[] key, byte[] iv) throws CryptoException4;
}
