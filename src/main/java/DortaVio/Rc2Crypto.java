/*
 * Encrypts data in one call with RC2 in CBC mode with PKCS5 padding through the JCE, using the
 * caller's key, initialization vector and effective key size in bits.
 */
package DortaVio;

import javax.crypto.Cipher;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Rc2Crypto {
	public static byte[] rc2Encrypt(byte[] data, byte[] key, byte[] vector, int effectiveKeySize) throws Exception {
		SecretKeySpec temp = new SecretKeySpec(key, "RC2");
		Cipher cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, temp, new RC2ParameterSpec(effectiveKeySize, vector));
		return cipher.doFinal(data);
    }
}
