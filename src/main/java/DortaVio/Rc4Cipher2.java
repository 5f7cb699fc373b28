/*
 * Encrypts and decrypts whole byte arrays with the platform RC4 cipher from javax.crypto, creating
 * a new Cipher from the raw key on each call.
 */
package DortaVio;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Rc4Cipher2 {
    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
	    SecretKeySpec skeyspec = new SecretKeySpec(key,"RC4");
	    Cipher cipher = Cipher.getInstance("RC4");
	    cipher.init(Cipher.ENCRYPT_MODE, skeyspec);
	    return cipher.doFinal(data);
	}

	public static byte[] decrypt(byte[] encfData, byte[] key) throws Exception {
	    SecretKeySpec skeyspec = new SecretKeySpec(key,"RC4");
	    Cipher cipher = Cipher.getInstance("RC4");
	    // RC4 is a stream cipher, so decrypting with the same key restores the data at equal
	    // length.
	    cipher.init(Cipher.DECRYPT_MODE, skeyspec);
	    return cipher.doFinal(encfData);
	}
}
