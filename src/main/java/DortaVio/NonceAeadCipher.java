package DortaVio;

/**
 * Base of the AEAD algorithms whose transforms take a key, a nonce and the additional authentication
 * data (see {@link Aes256GcmEngine}): holds the key, the nonce, the tag size and their legal sizes in bits.
 */
public abstract class NonceAeadCipher extends SymmetricAlgorithm
{
    protected byte[] key = null;
    protected byte[] nonce = null;

    protected CipherSpec[] nonceSpecs = null;
    protected CipherSpec[] keySpecs = null;
    protected CipherSpec[] tagSpecs = null;

    // sizes in bits
    protected int keyBits = 0;
    protected int nonceBits = 0;
    protected int blockBits = 0;

    private int tagBits = 0;

    public byte[] getKey() throws CryptoException2
    {
        if (key == null)
            generateKey();
        return key.clone();
    }

    /** Sets the key if its length is legal. */
    public void setKey(byte[] value) throws CryptoException2
    {
        if (keySpecs != null && !Base64Codec2.isSupported(keySpecs, value.length * 8))
            Base64Codec2.reportUnsupported(keySpecs);
        key = value.clone();
        keyBits = value.length * 8;
    }

    public byte[] getNonce() throws CryptoException2
    {
        if (nonce == null)
            generateNonce();
        return nonce.clone();
    }

    public void setNonce(byte[] value) throws CryptoException2
    {
        nonce = value.clone();
    }

    /** The tag size in bits (0: no tag). */
    public int getTagBits()
    {
        return tagBits;
    }

    /** Sets the tag size in bits if it is one of the tagSpecs (or 0). */
    public void setTagBits(int bits) throws CryptoException2
    {
        if (bits != 0 && tagSpecs != null && !Base64Codec2.isSupported(tagSpecs, bits))
            throw new CryptoException2("Tag length is not valid.");
        tagBits = bits;
    }

    public abstract void generateKey() throws CryptoException2;

    public abstract void generateNonce() throws CryptoException2;

    /** Creates the encrypting transform, which gives the tag when finished. */
    public abstract AeadCipher3 newEncryptor(byte[] key, byte[] nonce, byte[] aad) throws CryptoException2;

    /** Creates the decrypting transform, which checks the tag when finished. */
    public abstract AeadCipher3 newDecryptor(byte[] key, byte[] nonce, byte[] aad, byte[] tag) throws CryptoException2;
}
