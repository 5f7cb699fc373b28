package DortaVio;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in the counter mode of WinZip AES: a little-endian block counter
 * starting at 1, one counter block per 16 bytes of data.
 */
class AesCtrCipher {

	private Cipher aes;
	private long counter = 1;

	public AesCtrCipher(byte[] key) throws GeneralSecurityException {
		aes = Cipher.getInstance("AES/ECB/NoPadding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
	}

	/** Encrypts (or decrypts) the data in place, one counter block per 16 bytes. */
	public void process(byte[] data) throws GeneralSecurityException {
		byte[] block = new byte[16];
		for (int off = 0; off < data.length; off += 16) {
			long c = counter++;
			for (int i = 0; i < 8; i++) {
				block[i] = (byte) (c >>> (8 * i));
			}
			for (int i = 8; i < 16; i++) {
				block[i] = 0;
			}
			byte[] key = aes.doFinal(block);
			int n = Math.min(16, data.length - off);
			for (int i = 0; i < n; i++) {
				data[off + i] ^= key[i];
			}
		}
	}
}
