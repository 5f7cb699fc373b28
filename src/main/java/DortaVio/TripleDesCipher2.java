/*
 * Encrypts a byte array with Triple DES in CBC mode with PKCS5 padding, using the given key and
 * IV.
 */
package DortaVio;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Provides Triple DES encryption.
 */
public class TripleDesCipher2 {
    public static byte[] encryptTripleDes(byte[] blob, byte[] key, byte[] ivector) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key, "DESede");

        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        
        // DESede in CBC mode needs an 8-byte IV; a wrong length makes init throw.
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(ivector));
        
        return cipher.doFinal(blob);
    } 
}
