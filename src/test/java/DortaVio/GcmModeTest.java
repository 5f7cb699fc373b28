package DortaVio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** The pure-Java GCM of GcmMode (GcmEngine) against the GCM specification's test case 16 (AES-256, 60-byte text, 20-byte AAD). */
class GcmModeTest {
	private static byte[] unhex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	private static final byte[] KEY = unhex("feffe9928665731c6d6a8f9467308308feffe9928665731c6d6a8f9467308308");
	private static final byte[] IV = unhex("cafebabefacedbaddecaf888");
	private static final byte[] AAD = unhex("feedfacedeadbeeffeedfacedeadbeefabaddad2");
	private static final byte[] PLAIN = unhex("d9313225f88406e5a55909c5aff5269a86a7a9531534f7da2e4c303d8a318a72"
		+ "1c3c0c95956809532fcf0e2449a6b525b16aedf5aa0de657ba637b39");
	private static final byte[] CIPHER = unhex("522dc1f099567d07f47f37a32a84427d643a8cdcbfe5c0c97598a2bd2555d1aa"
		+ "8cb08e48590dbb3da7b08b1056828838c5f61e6393ba7a0abcc9f662");
	private static final byte[] TAG = unhex("76fc6ece0f4e1768cddf8853bb2d551b");

	@Test
	void encryptsDecryptsAndRejectsAForgedTag() throws Exception {
		GcmMode gcm = new GcmMode();
		AeadCipher3 enc = gcm.createEncryptor(KEY, IV, AAD);
		byte[] first = enc.update(PLAIN, 0, 25);
		byte[] rest = enc.doFinal(PLAIN, 25, PLAIN.length - 25);
		byte[] cipher = new byte[first.length + rest.length];
		System.arraycopy(first, 0, cipher, 0, first.length);
		System.arraycopy(rest, 0, cipher, first.length, rest.length);
		assertArrayEquals(CIPHER, cipher);
		assertArrayEquals(TAG, enc.getTag());

		assertArrayEquals(PLAIN, gcm.createDecryptor(KEY, IV, AAD, TAG).doFinal(CIPHER, 0, CIPHER.length));
		byte[] forged = TAG.clone();
		forged[15] ^= 1;
		assertThrows(CipherStateException.class, () -> gcm.createDecryptor(KEY, IV, AAD, forged).doFinal(CIPHER, 0, CIPHER.length));
	}
}
