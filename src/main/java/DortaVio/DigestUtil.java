package DortaVio;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;

/**
 * Digest helpers of the crypto code: message digests by algorithm name (over the JDK's
 * {@link MessageDigest}), random bytes, signature decoding and index checks of the parameter
 * specifications.
 */
public class DigestUtil {
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * A digest of the crypto code over the JDK's implementation of the algorithm.
	 */
	private static class JdkDigest extends BaseDigestVariant {
		private final MessageDigest md;

		JdkDigest(MessageDigest md) {
			this.md = md;
			this.digestLength = md.getDigestLength() * 8;
		}

		@Override
		public void reset() {
			md.reset();
		}

		@Override
		protected void update(byte[] in, int offset, int len) {
			md.update(in, offset, len);
		}

		@Override
		protected byte[] digest() {
			digestValue = md.digest();
			return digestValue;
		}
	}

	/**
	 * Returns the JDK name of a hash algorithm given as "SHA1", "SHA-256", "sha256", "MD5"...
	 * @param algorithm algorithm name
	 * @return JDK name
	 */
	private static String jdkName(String algorithm) {
		String a = algorithm.trim().toUpperCase(Locale.ENGLISH).replace("_", "").replace("-", "");
		if (a.startsWith("SHA3")) {
			return "SHA3-" + a.substring(4);
		}
		if (a.startsWith("SHA") && a.length() > 3) {
			String bits = a.substring(3);
			return bits.equals("1") ? "SHA-1" : "SHA-" + bits.replace("512224", "512/224").replace("512256", "512/256");
		}
		return a.equals("SHA") ? "SHA-1" : a;
	}

	private static MessageDigest jdkDigest(String algorithm) {
		try {
			return MessageDigest.getInstance(jdkName(algorithm));
		} catch (NoSuchAlgorithmException ex) {
			throw new IllegalArgumentException("Unsupported hash algorithm \"" + algorithm + "\".", ex);
		}
	}

	/**
	 * Hashes the data.
	 * @param algorithm algorithm ("SHA1", "SHA-256", "MD5"...)
	 * @param data data
	 * @return digest
	 */
	public static byte[] hash(String algorithm, byte[] data) {
		return jdkDigest(algorithm).digest(data);
	}

	/**
	 * Hashes the data with SHA-256, or with SHA-1 when the strong hash is not asked for.
	 * @param data data
	 * @param strong whether to use SHA-256
	 * @return digest
	 */
	public static byte[] digest(byte[] data, boolean strong) {
		return hash(strong ? "SHA-256" : "SHA-1", data);
	}

	/**
	 * Creates a digest of the crypto code for the algorithm.
	 * @param algorithm algorithm name
	 * @return digest
	 * @throws CryptoException3 when the algorithm is not supported
	 */
	public static BaseDigestVariant create(String algorithm) throws CryptoException3 {
		try {
			return new JdkDigest(jdkDigest(algorithm));
		} catch (IllegalArgumentException ex) {
			throw new CryptoException3(ex.getMessage());
		}
	}

	/** See {@link #create}. */
	public static BaseDigestVariant getDigest(String algorithm) throws CryptoException3 {
		return create(algorithm);
	}

	/** See {@link #create}. */
	public static BaseDigestVariant newDigest(String algorithm) throws CryptoException3 {
		return create(algorithm);
	}

	/** The size of the digest's value in bits. */
	public static int getHashSize(BaseDigestVariant digest) {
		return digest.digestLength;
	}

	/** The value of the digest's last computation. */
	public static byte[] getHash(BaseDigestVariant digest) {
		return digest.digestValue;
	}

	/**
	 * Returns random bytes from a secure generator.
	 * @param count number of bytes
	 * @return bytes
	 */
	public static byte[] randomBytes(int count) {
		byte[] bytes = new byte[count];
		RANDOM.nextBytes(bytes);
		return bytes;
	}

	/**
	 * Puts a signature in the form {@link java.security.Signature} verifies: a DER signature is
	 * kept, and so is an RSA signature; a raw DSA/ECDSA signature (r and s of equal size, one after
	 * the other: 40 or 56 bytes for DSA, 64, 96 or 132 for the P-256, P-384 and P-521 curves)
	 * becomes the DER sequence of the two integers.
	 * @param signature signature
	 * @return signature to verify
	 */
	public static byte[] decodeSignature(byte[] signature) {
		if (signature == null || !isRawSignatureSize(signature.length) || isDerSequence(signature)) {
			return signature;
		}
		int half = signature.length / 2;
		byte[] r = new BigInteger(1, Arrays.copyOfRange(signature, 0, half)).toByteArray();
		byte[] s = new BigInteger(1, Arrays.copyOfRange(signature, half, signature.length)).toByteArray();
		int bodyLength = 2 + r.length + 2 + s.length;
		byte[] lengthBytes = derLength(bodyLength);
		byte[] result = new byte[1 + lengthBytes.length + bodyLength];
		int pos = 0;
		result[pos++] = 0x30;
		System.arraycopy(lengthBytes, 0, result, pos, lengthBytes.length);
		pos += lengthBytes.length;
		result[pos++] = 0x02;
		result[pos++] = (byte) r.length;
		System.arraycopy(r, 0, result, pos, r.length);
		pos += r.length;
		result[pos++] = 0x02;
		result[pos++] = (byte) s.length;
		System.arraycopy(s, 0, result, pos, s.length);
		return result;
	}

	private static boolean isRawSignatureSize(int length) {
		return length == 40 || length == 56 || length == 64 || length == 96 || length == 132;
	}

	private static boolean isDerSequence(byte[] data) {
		if (data.length < 8 || data[0] != 0x30) {
			return false;
		}
		int len = data[1] & 0xFF;
		if (len < 0x80) {
			return len == data.length - 2;
		}
		int count = len & 0x7F;
		return count <= 2 && data.length > 2 + count
				&& StringUtils.readUnsigned(data, 2, count) == data.length - 2 - count;
	}

	private static byte[] derLength(int length) {
		if (length < 0x80) {
			return new byte[] { (byte) length };
		}
		if (length < 0x100) {
			return new byte[] { (byte) 0x81, (byte) length };
		}
		return new byte[] { (byte) 0x82, (byte) (length >> 8), (byte) length };
	}

	/**
	 * Fills part of an array with zeros.
	 * @param data array
	 * @param offset first byte
	 * @param count number of bytes
	 */
	public static void fillZeros(byte[] data, int offset, int count) {
		Arrays.fill(data, offset, offset + count, (byte) 0);
	}

	/** Whether the position selects one of the specifications. */
	public static boolean isValidIndex(CipherSpec[] specs, int position) {
		return specs != null && position >= 0 && position < specs.length;
	}

	/**
	 * Reports a position that selects none of the specifications.
	 * @param specs specifications
	 * @throws CryptoException3 always
	 */
	public static void handleInvalidIndex(CipherSpec[] specs) throws CryptoException3 {
		int count = specs == null ? 0 : specs.length;
		throw new CryptoException3("Invalid index: the value must be between 0 and " + (count - 1) + ".");
	}
}
