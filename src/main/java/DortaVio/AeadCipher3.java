package DortaVio;

/**
 * A transform of an AEAD cipher, with its authentication tag.
 */
public interface AeadCipher3 extends Cipher2
{
    /**
     * Returns the authentication tag computed by the encryption.
     */
    byte[] getTag();

    /**
     * Sets the authentication tag the decryption checks.
     */
    void setTag(byte[] tag);
}
