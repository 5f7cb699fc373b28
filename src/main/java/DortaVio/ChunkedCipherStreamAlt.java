package DortaVio;

/**
 * The encrypting transform of BlockAeadEngine: RC2 ({@link IntKeyedBlockCipher}, RFC 2268) with a
 * 64-bit block, as many effective key bits as the key has; {@link CipherBase} chains the blocks by
 * the mode and pads them. Its decrypting counterpart is {@link IntKeyedBlockStream}.
 */
class ChunkedCipherStreamAlt extends EncrypterBase
{
    private final int[] keyWords;

    ChunkedCipherStreamAlt(byte[] key, byte[] iv, int mode, int padding, int feedbackBits)
    {
        super(iv, 8, 8, mode, padding, feedbackBits);
        keyWords = IntKeyedBlockCipher.toKeyWords(key);
        keyInitialized = true;
        isEncryption = true;
    }

    @Override
    protected void processBlock() throws Exception
    {
        IntKeyedBlockCipher.encryptBlock(block, keyWords);
    }
}
