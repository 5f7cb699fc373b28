package DortaVio;

/**
 * The encrypting transform of AesGcmCipherSpec: XXTEA ({@link XxteaCipher}) with a 128-bit key and
 * a block as long as the IV (64 bits or more, by 32); {@link CipherBase} chains the blocks by the
 * mode and pads them.
 */
class EncryptingCipherStream extends EncrypterBase
{
    private final int[] keyWords = new int[4];

    EncryptingCipherStream(byte[] key, byte[] iv, int mode, int padding, int feedbackBits)
    {
        super(iv, iv.length, iv.length, mode, padding, feedbackBits);
        XteaCipher.bytesToWords(key, keyWords);
        keyInitialized = true;
        isEncryption = true;
    }

    @Override
    protected void processBlock() throws Exception
    {
        XxteaCipher.encryptBlock(block, keyWords);
    }
}
