package DortaVio;

/**
 * Base of the AEAD algorithms whose transforms take a key, an IV and the additional authentication data
 * (see {@link GcmMode}): holds the key, the IV, the tag length and their legal sizes in bits.
 * feedbackSizes are the legal tag lengths.
 */
public abstract class IvAeadCipher extends SymmetricAlgorithm
{
    protected byte[] key = null;
    protected byte[] iv = null;

    protected CipherSpec[] blockSizes = null;
    protected CipherSpec[] keySizes = null;
    protected CipherSpec[] feedbackSizes = null;

    // sizes in bits
    protected int keySize = 0;
    protected int blockSize = 0;
    protected int feedbackSize = 0;

    private int tagLength = 0;

    public byte[] getKey() throws CryptoException2
    {
        if (key == null)
            generateKey();
        return key.clone();
    }

    /** Sets the key if its length is legal. */
    public void setKey(byte[] value) throws CryptoException2
    {
        if (keySizes != null && !Base64Codec2.isSupported(keySizes, value.length * 8))
            Base64Codec2.reportUnsupported(keySizes);
        key = value.clone();
        keySize = value.length * 8;
    }

    public byte[] getIv() throws CryptoException2
    {
        if (iv == null)
            generateIv();
        return iv.clone();
    }

    /** Sets the IV if isSupportedSize accepts its length. */
    public void setIv(byte[] value) throws CryptoException2
    {
        if (!isSupportedSize(value.length * 8))
            throw new CryptoException2("The initialization vector length is not valid.");
        iv = value.clone();
    }

    /** The tag length in bits (0: no tag). */
    public int getTagLength()
    {
        return tagLength;
    }

    /** Sets the tag length in bits if it is one of the feedbackSizes (or 0). */
    public void setTagLength(int length) throws CryptoException2
    {
        if (length != 0 && !Base64Codec2.isSupported(feedbackSizes, length))
            throw new CryptoException2("Tag length is not valid.");
        tagLength = length;
    }

    /** Tells whether an IV of this many bits is accepted; by default any. */
    protected boolean isSupportedSize(int bits)
    {
        return true;
    }

    public abstract void generateKey() throws CryptoException2;

    public abstract void generateIv() throws CryptoException2;

    /** Creates the encrypting transform, which gives the tag when finished. */
    public abstract AeadCipher3 createEncryptor(byte[] key, byte[] iv, byte[] aad) throws CryptoException2;

    /** Creates the decrypting transform, which checks the tag when finished. */
    public abstract AeadCipher3 createDecryptor(byte[] key, byte[] iv, byte[] aad, byte[] tag) throws CryptoException2;
}
