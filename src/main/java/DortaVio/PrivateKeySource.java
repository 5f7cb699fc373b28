package DortaVio;

import java.security.PrivateKey;

import javax.crypto.Cipher;

/**
 * The private key that decrypts the content keys of enveloped CMS content.
 */
class PrivateKeySource
{
    public PrivateKey key;

    public PrivateKeySource(PrivateKey key)
    {
        this.key = key;
    }

    /** Decrypts a content key encrypted to this key (RSA PKCS#1 v1.5). */
    public byte[] unwrap(byte[] encryptedKey) throws Exception
    {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, key);
        return c.doFinal(encryptedKey);
    }
}
