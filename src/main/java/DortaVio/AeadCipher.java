package DortaVio;

/**
 * Base class for the Authenticated Encryption with Associated Data (AEAD) 
 * cipher operations.  The class also contains static factory methods for the
 * supported algorithms, "AES-GCM" and "ChaCha20-Poly1305".
 * 
 *
 */
public abstract class AeadCipher extends AbstractStreamHandler {
	/**
	 * The array is kept by reference and never copied, so changes the caller makes to it after
	 * setAssociatedData are used by the next decrypt call.
	 */
	protected byte[] associatedData; // Optional additional data to include in the authentication process.
	private byte[] nonce; // Unique value used once per key.
	/**
	 * Zero is always accepted by setTagLength; any other value must fall inside one of the ranges
	 * in validTagLengths.
	 */
	private int tagLength; // Requested authentication tag length in bytes.
	/**
	 * Stays null unless a subclass fills it. setTagLength with a nonzero value reads its length,
	 * so it must be set before that call.
	 */
	protected CipherSpec[] validTagLengths; // Valid tag length ranges for the cipher.

	/**
	 * Constructor.
	 */
	public AeadCipher() {
		// Fields start as empty arrays, not null, so encrypt() before setNonce passes a
		// zero-length nonce.
		associatedData = new byte[0];
		nonce = new byte[0];
		validTagLengths = null;
	}

	/**
	 * Sets the nonce for this instance.
	 */
	public void setNonce(byte[] value) {
		// Create a copy of value to provide an immutable data member.
		nonce = (byte[]) value.clone();
	}

	/**
	 * Sets the associated data for this instance.
	 */
	public void setAssociatedData(byte[] value) throws CryptoException3 {
		// This value is saved by reference.
		associatedData = value;
	}

	/**
	 * Gets the authentication tag length.
	 */
	public int getTagLength() {
		return tagLength;
	}

	/**
	 * Sets the authentication tag length.
	 */
	public void setTagLength(int value) throws CryptoException3 {
		// Zero skips the range check entirely; every other value must match a step in one of the
		// valid ranges.
		if (value == 0 || isValidTagLength(value)) {
			this.tagLength = value;
		}
		else {
			throw new CryptoException3("Tag length is not valid.");
		}
	}

	/**
	 * Sets the key for this instance.
	 */
	public void setKey(byte[] value) {
		// Create a copy of value to provide an immutable data member.
		keyBytes = (byte[]) value.clone();
	}

	/**
	 * Processes the given data using the given nonce.
	 * 
	 * @throws CryptoException3 if an error occurs.
	 */
	public abstract AeadCipherEngine encryptDetached(byte[] key, byte[] byteArray, byte[] nonce2)
			throws CryptoException3;

	/**
	 * Processes the given data using the given nonce and additional authentication data.
	 * 
	 * @throws CryptoException3 if an error occurs.
	 */
	public abstract AeadCipherEngine encryptDetachedWithAad(byte[] key, byte[] byteArray, byte[] nonce2,
			byte[] associatedData2) throws CryptoException3;

	/**
	 * Encrypts the source block.
	 */
	public Transform encrypt() throws CryptoException3 {
		// Only calls this if the secretKey has not been set.
		if (secretKey == null) {
			// A key is generated only when none exists, so repeated encrypt calls reuse the same
			// secretKey.
			generateKey();
		}
		return encryptWithParts(secretKey, keyBytes, nonce);
	}

	/**
	 * Decrypts the source block.
	 */
	public Transform decrypt() throws CryptoException3 {
		// No key is generated here; secretKey is passed as it stands, even if encrypt was never
		// called.
		return decryptWithParts(secretKey, keyBytes, nonce);
	}

	/**
	 * Processes the given data using the nonce of this instance.
	 * 
	 * @throws CryptoException3 if an error occurs.
	 */
	public Transform encryptWithNonce(byte[] key, byte[] byteArray) throws CryptoException3 {
		return encryptDetached(key, byteArray, nonce);
	}

	/**
	 * Processes the given data using the nonce and associated data of this instance.
	 * 
	 * @throws CryptoException3 if an error occurs.
	 */
	public Transform decryptWithNonce(byte[] key, byte[] byteArray) throws CryptoException3 {
		return encryptDetachedWithAad(key, byteArray, nonce, associatedData);
	}

	/**
	 * Processes the given data using the given nonce.
	 * 
	 * @throws CryptoException3 if an error occurs.
	 */
	public AeadCipherEngine encryptWithParts(byte[] key, byte[] byteArray, byte[] nonce2)
			throws CryptoException3 {
		return encryptDetached(key, byteArray, nonce2);
	}

	/**
	 * Processes the given data using the given nonce and the associated data of this instance.
	 * 
	 * @throws CryptoException3 if an error occurs.
	 */
	public AeadCipherEngine decryptWithParts(byte[] key, byte[] byteArray, byte[] nonce2)
			throws CryptoException3 {
		return encryptDetachedWithAad(key, byteArray, nonce2, associatedData);
	}

	/**
	 * Gets an instance of the default Authenticated Encryption with Associated Data (AEAD) algorithm.
	 * The default algorithm is "AES-GCM".
	 */
	public static AeadCipher getDefault() throws CryptoException3 {
		return getInstance("AES-GCM");
	}

	/**
	 * Gets an instance of the specified Authenticated Encryption with Associated Data (AEAD) algorithm.
	 * Supported algorithms include "AES-GCM" and "ChaCha20-Poly1305".
	 * 
	 * @param algorithmName The name of the algorithm for which to return a new instance.
	 * @throws CryptoException3 if an error occurs.
	 */
	public static AeadCipher getInstance(String algorithmName) throws CryptoException3 {
		// Name matching is case-insensitive through getAlgorithmId. Unknown names throw there,
		// before any instance is made.
		return getInstanceById(getAlgorithmId(algorithmName));
	}

	/**
	 * Gets an instance of the specified Authenticated Encryption with Associated Data (AEAD) algorithm.
	 * Supported identifiers are 0 ("AES-GCM") and 1 ("ChaCha20-Poly1305").
	 * 
	 * @param algorithmId The identifier of the algorithm for which to return a new instance.
	 */
	public static AeadCipher getInstanceById(int algorithmId) throws CryptoException3 {
		AeadCipher cipher;
		// These ids must stay in step with getAlgorithmId: 0 is AES-GCM and 1 is
		// ChaCha20-Poly1305.
		if (algorithmId == 0) {
			cipher = new AesGcmCipher();
		}
		else if (algorithmId == 1) {
			cipher = new ChaCha20Poly1305Cipher();
		}
		else {
			throw new CryptoException3("Cryptographic algorithmId " + algorithmId + " is not supported.");
		}
		return cipher;
	}

	/**
	 * Indicates whether the specified tag length is valid.
	 */
	private boolean isValidTagLength(int authTagLengthInBytes) {
		// Walks each range from min to max in step increments. With min 4, max 16 and step 4, the
		// values 4, 8, 12 and 16 pass and 10 fails. The step must be positive, or the inner loop
		// does not end.
		boolean isValid = false;
		// For each tag length range supported by the cipher,
		for (int i = 0; i < validTagLengths.length; i++) {
			CipherSpec tagRange = validTagLengths[i];
			int tagLength = tagRange.getMin();
			// for each valid tag length, determine whether the specified length matches.
			while (tagLength <= tagRange.getMax()) {
				if (tagLength == authTagLengthInBytes) {
					isValid = true;
					// Leaves only the inner loop. Later ranges are still walked, but isValid stays
					// true.
					break;
				}
				tagLength += tagRange.getStep();
			}
		}
		return isValid;
	}

	/**
	 * Gets the integer algorithm identifier corresponding to the specified formal algorithm name.
	 * 
	 * @param alg The name of the algorithm for which to get the identifier.
	 */
	public static int getAlgorithmId(String alg) throws CryptoException3 {
		int algId = 0;
		// The upper-cased name is also what appears in the error message. A null name throws
		// NullPointerException here.
		String algName = alg.toUpperCase();
		if ("AES-GCM".equals(algName)) {
			algId = 0;
		}
		else if ("CHACHA20-POLY1305".equals(algName)) {
			algId = 1;
		}
		else {
			throw new CryptoException3("Cryptographic algorithm " + algName + " is not supported.");
		}
		return algId;
	}
}
