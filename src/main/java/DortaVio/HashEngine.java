package DortaVio;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A message digest (SHA-256 unless named otherwise) fed in blocks, keeping the
 * hash of the last final block.
 */
class HashEngine {

	private MessageDigest digest;
	private String algorithm;
	private byte[] hash = null;

	/** A SHA-256 digest. */
	public HashEngine() {
		this("SHA256");
	}

	/**
	 * @param name digest name: MD5, SHA1, SHA224, SHA256, SHA384 or SHA512 (with or without dash)
	 */
	public HashEngine(String name) {
		algorithm = javaName(name);
		try {
			digest = MessageDigest.getInstance(algorithm);
		}
		catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException("Hash algorithm " + name + " is not supported.", e);
		}
	}

	private static String javaName(String name) {
		String n = name.toUpperCase().replace("-", "");
		if (n.startsWith("SHA") && n.length() > 3) {
			return "SHA-" + n.substring(3);
		}
		return n;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	/** Size of the hash in bits. */
	public int getHashSize() {
		return digest.getDigestLength() * 8;
	}

	public void reset() {
		digest.reset();
		hash = null;
	}

	public void update(byte[] data, int offset, int length) {
		digest.update(data, offset, length);
	}

	/** Ends the hash and returns it; the digest is reset. */
	public byte[] doFinal() {
		hash = digest.digest();
		return hash;
	}

	/**
	 * Hashes a block and copies it to the output (when output is not null).
	 *
	 * @return the number of bytes hashed
	 */
	public int updateInto(byte[] input, int offset, int length, byte[] output, int outputOffset) {
		digest.update(input, offset, length);
		if (output != null && (output != input || offset != outputOffset)) {
			System.arraycopy(input, offset, output, outputOffset, length);
		}
		return length;
	}

	public int transformBlock(byte[] input, int offset, int length, byte[] output, int outputOffset) {
		return updateInto(input, offset, length, output, outputOffset);
	}

	/** Hashes the last block and ends the hash (see getHash); returns a copy of the block. */
	public byte[] transformFinalBlock(byte[] input, int offset, int length) {
		digest.update(input, offset, length);
		hash = digest.digest();
		byte[] copy = new byte[length];
		System.arraycopy(input, offset, copy, 0, length);
		return copy;
	}

	/** The hash ended by doFinal or transformFinalBlock. */
	public byte[] getHash() {
		if (hash == null) {
			throw new IllegalStateException("The hash is not finished.");
		}
		return hash.clone();
	}

	/** Hashes the data alone (the digest is reset first). */
	public byte[] hashOf(byte[] data) {
		digest.reset();
		hash = digest.digest(data);
		return hash;
	}

	public byte[] digest(byte[] data) {
		return hashOf(data);
	}
}
