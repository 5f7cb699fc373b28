package DortaVio;

/**
 * AES in Galois/Counter Mode (NIST SP 800-38D), in pure Java: the counter mode encryption of the text
 * and the GHASH authentication of the additional data and the cipher text. The tag is detached: the
 * encryption gives it by getTag, the decryption checks the tag set at init or by setTag when finished.
 * The initial counter skips that many blocks of key stream (0 for standard GCM).
 */
class GcmEngine
{
    private static final int BLOCK = 16;

    private final GcmState state = new GcmState();
    private boolean keyed;

    private boolean encrypt;
    private boolean ignoreTag;
    /** Tag length in bytes the encryption gives. */
    private int tagLength = BLOCK;
    private byte[] tag;

    GcmEngine()
    {
        state.keyWords = new int[64];
    }

    /**
     * Sets the key, the IV, the additional data (or null), the tag to check (decryption, or null when set
     * later), the tag size in bits (encryption; the decryption checks a tag of the length of the one
     * set), the initial counter and the direction.
     */
    void init(byte[] key, byte[] iv, byte[] aad, byte[] tag, int tagBits, long counter, boolean encrypt)
        throws Exception
    {
        this.encrypt = encrypt;
        if (encrypt)
        {
            if (tagBits < 32 || tagBits > 128 || tagBits % 8 != 0)
                throw new CryptoException2("Tag length is not valid.");
            this.tagLength = tagBits / 8;
            this.tag = null;
        }
        else
        {
            this.tag = tag == null ? null : tag.clone();
        }
        start(key, iv, aad, counter);
    }

    /** Starts again with a new key (null: the same), IV, additional data and initial counter. */
    void reinit(byte[] key, byte[] iv, byte[] aad, int counter)
    {
        try
        {
            start(key, iv, aad, counter);
        }
        catch (CryptoException2 e)
        {
            throw new CipherStateException(e);
        }
    }

    /** The same as reinit. */
    void reinitialize(byte[] key, byte[] iv, byte[] aad, int counter)
    {
        reinit(key, iv, aad, counter);
    }

    /** When set, the decryption does not check the tag. */
    void setIgnoreTag(boolean ignoreTag)
    {
        this.ignoreTag = ignoreTag;
    }

    /** The same as setIgnoreTag. */
    void setIvInit(boolean ignoreTag)
    {
        setIgnoreTag(ignoreTag);
    }

    byte[] getTag()
    {
        return tag == null ? null : tag.clone();
    }

    void setTag(byte[] tag)
    {
        this.tag = tag == null ? null : tag.clone();
    }

    /** Encrypts or decrypts the bytes; returns as many bytes as given. */
    byte[] update(byte[] input, int offset, int length)
    {
        if (offset < 0 || length < 0 || offset + length > input.length)
            throw new CipherStateException("Offset and length combination goes beyond bounds of array.");
        if (!keyed)
            throw new CipherStateException("The key is not set.");
        byte[] data = new byte[length];
        System.arraycopy(input, offset, data, 0, length);
        byte[] output = new byte[length];
        if (encrypt)
            GcmCore.process(state, data, output, true);
        else
            GcmCore.process(state, output, data, false);
        return output;
    }

    /** The same as update. */
    byte[] transform(byte[] input, int offset, int length)
    {
        return update(input, offset, length);
    }

    /** Transforms the last bytes and computes the tag (encryption) or checks it (decryption). */
    byte[] finishEncrypt(byte[] input) throws Exception
    {
        return finish(input);
    }

    /** The same as finishEncrypt: the direction is the one given to init. */
    byte[] finishDecrypt(byte[] input) throws Exception
    {
        return finish(input);
    }

    private byte[] finish(byte[] input) throws Exception
    {
        byte[] output = input == null ? new byte[0] : update(input, 0, input.length);
        byte[] full = new byte[BLOCK];
        GcmCore.computeTag(state, full);
        if (encrypt)
        {
            tag = new byte[tagLength];
            System.arraycopy(full, 0, tag, 0, tagLength);
        }
        else if (!ignoreTag)
        {
            if (tag == null || tag.length < 4 || tag.length > BLOCK)
                throw new CipherStateException(2001, "Failed to decrypt: invalid cipher/tag.");
            int diff = 0;
            for (int i = 0; i < tag.length; i++)
                diff |= tag[i] ^ full[i];
            if (diff != 0)
                throw new CipherStateException(2001, "Failed to decrypt: invalid cipher/tag.");
        }
        return output;
    }

    private void start(byte[] key, byte[] iv, byte[] aad, long counter) throws CryptoException2
    {
        if (key != null)
        {
            state.rounds = KeyExpander.expandKey(key, state.keyWords, new int[64]);
            keyed = true;
        }
        if (!keyed)
            throw new CryptoException2("The key is not set.");
        GcmCore.reset(state);
        GcmCore.setKey(state, iv);
        GcmCore.setNonce(state, aad);
        GcmCore.advance(state, counter);
    }
}
