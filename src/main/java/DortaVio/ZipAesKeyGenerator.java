package DortaVio;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Derives the WinZip AES keys from a password: a random salt, then
 * PBKDF2-HMAC-SHA1 (1000 iterations) gives the encryption key, the
 * authentication key and the two byte password verifier.
 */
class ZipAesKeyGenerator {

	private static final int ITERATIONS = 1000;

	private byte[] salt;
	private byte[] encryptionKey;
	private byte[] authenticationKey;
	private byte[] passwordVerifier;

	/** Generates a salt and derives the keys. */
	public void generate(byte[] password, AesKeyStrength strength) throws GeneralSecurityException {
		salt = new byte[strength.getSaltLength()];
		new SecureRandom().nextBytes(salt);
		derive(password, salt, strength);
	}

	/** Derives the keys from the password and a known salt (for reading). */
	public void derive(byte[] password, byte[] salt, AesKeyStrength strength) throws GeneralSecurityException {
		this.salt = salt;
		int keyLength = strength.getKeyLength();
		byte[] derived = pbkdf2(password, salt, ITERATIONS, 2 * keyLength + 2);
		encryptionKey = new byte[keyLength];
		authenticationKey = new byte[keyLength];
		passwordVerifier = new byte[2];
		System.arraycopy(derived, 0, encryptionKey, 0, keyLength);
		System.arraycopy(derived, keyLength, authenticationKey, 0, keyLength);
		System.arraycopy(derived, 2 * keyLength, passwordVerifier, 0, 2);
	}

	private static byte[] pbkdf2(byte[] password, byte[] salt, int iterations, int length) throws GeneralSecurityException {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(password.length == 0 ? new byte[1] : password, "HmacSHA1"));
		byte[] result = new byte[length];
		int blocks = (length + 19) / 20;
		for (int i = 1; i <= blocks; i++) {
			mac.update(salt);
			mac.update(new byte[] {(byte) (i >>> 24), (byte) (i >>> 16), (byte) (i >>> 8), (byte) i});
			byte[] u = mac.doFinal();
			byte[] t = u.clone();
			for (int k = 1; k < iterations; k++) {
				u = mac.doFinal(u);
				for (int j = 0; j < t.length; j++) {
					t[j] ^= u[j];
				}
			}
			int off = (i - 1) * 20;
			System.arraycopy(t, 0, result, off, Math.min(20, length - off));
		}
		return result;
	}

	public byte[] getSalt() {
		return salt;
	}

	public byte[] getEncryptionKey() {
		return encryptionKey;
	}

	public byte[] getAuthenticationKey() {
		return authenticationKey;
	}

	public byte[] getPasswordVerifier() {
		return passwordVerifier;
	}
}
