package DortaVio;

/**
 * A transform of an AEAD cipher that gives its authentication tag (see {@link AesGcmCipher2}).
 */
public interface TaggedCipher extends Cipher2
{
    /**
     * Returns the authentication tag computed when finished.
     */
    byte[] getTag();
}
