package DortaVio;

/**
 * The AES decrypting transform over the JCE, with the modes and paddings of Aes256Encryptor.
 */
class Aes256Decryptor extends Aes256Encryptor
{
    Aes256Decryptor(byte[] key, byte[] iv, int mode, int padding, int feedbackBits) throws CryptoException2
    {
        super(key, iv, mode, padding, feedbackBits, false);
    }
}
