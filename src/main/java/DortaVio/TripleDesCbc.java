/*
 * Encrypts with DESede in CBC mode with PKCS5 padding through the JCA. init throws on a key of the
 * wrong size or an IV that is not 8 bytes, and the output is padded to a multiple of 8 bytes.
 */
package DortaVio;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utility for 3DES-CBC encryption.
 */
public class TripleDesCbc
{
    public static byte[] encrypt(byte[] data, byte[] key, byte[] iv) throws Exception
    {
        SecretKeySpec secretKey = new SecretKeySpec(key, "DESede");
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }
}
