package DortaVio;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES (DESede) encryption in CBC mode with PKCS5 padding.
 */
public class TripleDesCipher3
{
    /**
     * Encrypts a buffer with DESede/CBC/PKCS5Padding.
     *
     * @param buff The buffer to encrypt
     * @param key The DESede key
     * @param iv The initialization vector
     *
     * @return The cipher text
     */
    public static byte[] encryptDesEde(byte[] buff, byte[] key, byte[] iv) throws Exception
    {
        SecretKeySpec desKey = new SecretKeySpec(key, "DESede");  // create a DES3 specific key
        // A new Cipher is built on each call, so calls never share an instance. The IV must be 8
        // bytes. Output is padded to a multiple of 8: 10 bytes give 16, and 16 give 24.
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");   // cipher is not thread safe
        cipher.init(Cipher.ENCRYPT_MODE, desKey, new IvParameterSpec(iv));

        return cipher.doFinal(buff);
    }
}
