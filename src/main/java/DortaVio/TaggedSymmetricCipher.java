package DortaVio;

/**
 * Base of the AEAD algorithms with legal block, key and tag sizes in bits (see {@link AesGcmCipher2}):
 * holds the key, the IV and the tag size, and creates the transforms, one taking the tag to check.
 */
public abstract class TaggedSymmetricCipher extends SymmetricAlgorithm
{
    protected byte[] key = null;
    protected byte[] iv = null;

    protected CipherSpec[] legalBlockSizes = null;
    protected CipherSpec[] legalKeySizes = null;
    protected CipherSpec[] legalTagSizes = null;

    // sizes in bits
    protected int keySizeValue = 0;
    protected int blockSizeValue = 0;
    protected int feedbackSizeValue = 0;

    private int tagSize = 0;

    public byte[] getKey()
    {
        if (key == null)
            generateKey();
        return key.clone();
    }

    /** Sets the key if its length is one of the legalKeySizes. */
    public void setKey(byte[] value)
    {
        if (legalKeySizes != null && !Base64Codec2.isSupported(legalKeySizes, value.length * 8))
            throw new ResetException("Key length is not valid.");
        key = value.clone();
        keySizeValue = value.length * 8;
    }

    public byte[] getIV()
    {
        if (iv == null)
            generateIV();
        return iv.clone();
    }

    public void setIV(byte[] value)
    {
        iv = value.clone();
    }

    /** The tag size in bits (0: no tag). */
    public int getTagSize()
    {
        return tagSize;
    }

    /** Sets the tag size in bits if it is one of the legalTagSizes (or 0). */
    public void setTagSize(int bits)
    {
        if (bits != 0 && !Base64Codec2.isSupported(legalTagSizes, bits))
            throw new ResetException("Tag length is not valid.");
        tagSize = bits;
    }

    public abstract void generateKey();

    public abstract void generateIV();

    /** Creates the transform that computes the tag (the tag size is the one set). */
    public abstract TaggedCipher createDecryptor(byte[] key, byte[] iv, byte[] aad);

    /** Creates the transform that checks the given tag. */
    public abstract TaggedCipher createEncryptor(byte[] key, byte[] iv, byte[] aad, byte[] tag);
}
