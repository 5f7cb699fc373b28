package DortaVio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** AES-GCM of AesGcmCipher against the GCM specification's test case 4 (AES-128, 60-byte text, 20-byte AAD). */
class AesGcmTest {
	private static byte[] unhex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	private static final byte[] KEY = unhex("feffe9928665731c6d6a8f9467308308");
	private static final byte[] IV = unhex("cafebabefacedbaddecaf888");
	private static final byte[] AAD = unhex("feedfacedeadbeeffeedfacedeadbeefabaddad2");
	private static final byte[] PLAIN = unhex("d9313225f88406e5a55909c5aff5269a86a7a9531534f7da2e4c303d8a318a72"
		+ "1c3c0c95956809532fcf0e2449a6b525b16aedf5aa0de657ba637b39");
	private static final byte[] CIPHER = unhex("42831ec2217774244b7221b784d0d49ce3aa212f2c02a4e035c17e2329aca12e"
		+ "21d514b25466931c7d8f6a5aac84aa051ba30b396a0aac973d58e091");
	private static final byte[] TAG = unhex("5bc94fbc3221a5db94fae95ae7121a47");

	@Test
	void encryptsDecryptsAndRejectsAForgedTag() throws Exception {
		AesGcmCipher gcm = new AesGcmCipher("aes-gcm", null);
		gcm.setTagLength(128);
		AeadCipher3 enc = gcm.buildCipher(KEY, IV, AAD);
		assertArrayEquals(CIPHER, enc.doFinal(PLAIN, 0, PLAIN.length));
		assertArrayEquals(TAG, enc.getTag());

		assertArrayEquals(PLAIN, gcm.buildAadCipher(KEY, IV, AAD, TAG).doFinal(CIPHER, 0, CIPHER.length));
		byte[] forged = TAG.clone();
		forged[0] ^= 1;
		assertThrows(Exception.class, () -> gcm.buildAadCipher(KEY, IV, AAD, forged).doFinal(CIPHER, 0, CIPHER.length));
	}
}
