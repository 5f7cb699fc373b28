/*
 * Encrypts data with RC2 in CBC mode with PKCS5 padding through the standard JCE provider. It uses
 * the given key and IV and passes effbytes as the effective key size in bits.
 */
package DortaVio;

import javax.crypto.Cipher;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Rc2Cipher {
	public static byte[] encrypt(byte[] data, byte[] key, byte[] iv, int effbytes) throws Exception {
		SecretKeySpec ks = new SecretKeySpec(key, "RC2");


			Cipher cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding");

			cipher.init(Cipher.ENCRYPT_MODE, ks, new RC2ParameterSpec(effbytes, iv));
			return cipher.doFinal(data);

	}
}
