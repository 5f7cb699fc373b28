package DortaVio;

/**
 * Base type for AEAD ciphers.
 */
public abstract class AeadBase extends BaseCipherParams {
    protected byte[] aad = new byte[0]; // Additional Authentication Data
    private byte[] nonce = new byte[0];
    private int tagLength; // 0 means that it is not used.

    // Allowed tag length ranges, used to validate tag lengths.
    protected CipherSpec[] keySpecs = null;

    public void setNonce(byte[] nonce) {
		this.nonce = nonce.clone();
	}

    public void setAad(byte[] aad) throws CryptoException2 {
        this.aad = aad;
	}

    public int getTagLength() {
        return tagLength;
	}

    public void setTagLength(int length) throws CryptoException2 {
        if (length != 0 && !isValidTagLength(length)) {
            throw new CryptoException2("Tag length is not valid.");
        }
        this.tagLength = length;
    }

    /**
     * Set Initialization Vector (IV)
     *
     * @param iv        The initialization vector.
     */
    @Override
    public void setIv(byte[] iv) {
		this.iv = iv.clone();
	}

    /**
     * Sets the initialization vector if its bit length is accepted.
     *
     * @param field The <code>byte[]</code> initialization vector.
     * 
     * @return      <i>true</i> if accepted, else <i>false</i>.
     */
    public boolean setFieldBytes(byte[] field) {
		if (acceptsBitLength(field.length * 8)) {
			iv = field.clone();
			return true;
            }
		return false;
        }

    public abstract AeadCipher3 buildCipher(byte[] key, byte[] msg, byte[] nonce) throws CryptoException2;

    public abstract AeadCipher3 buildAadCipher(byte[] key, byte[] msg, byte[] nonce, byte[] aad) throws CryptoException2;


    /**
     * Creates the cipher with the cached key, IV and nonce. Generates a key if none is cached.
     *
     * @throws CryptoException2 in case of provider errors
     */
    @Override
    public Cipher2 initCipher() throws CryptoException2 {
        if (key == null) generateKey();
		return initCipherWithNonce(key, iv, nonce);
	}


    /**
     * Creates the cipher with the cached key, IV, nonce and the additional authentication data.
     *
     * @throws CryptoException2 in case of provider errors
     */
    @Override
    public Cipher2 initAadCipher() throws CryptoException2 {
        return initAadCipherWithNonce(key, iv, nonce);
    }


    @Override
    public Cipher2 initCipherWith(byte[] key, byte[] input) throws CryptoException2 {
        return buildCipher(key, input, nonce);
    }


    @Override
    public Cipher2 initAadCipherWith(byte[] key, byte[] input) throws CryptoException2 {
        return buildAadCipher(key, input, nonce, aad);
    }


    public AeadCipher3 initCipherWithNonce(byte[] key, byte[] iv, byte[] nonce) throws CryptoException2 {
        return buildCipher(key, iv, nonce);
    }


    public AeadCipher3 initAadCipherWithNonce(byte[] key, byte[] iv, byte[] nonce) throws CryptoException2 {
        return buildAadCipher(key, iv, nonce, aad);
    }

    public static AeadBase createFor(int cipherAlgorithm) throws CryptoException2 {
        if (cipherAlgorithm == 0)
			return new PrimaryAeadCipher();
        if (cipherAlgorithm == 1)
			return new SecondaryAeadCipher();
        
		throw new CryptoException2("Cryptographic algorithmId " + cipherAlgorithm + " is not supported.");
	}

    /**
     * Tests whether the provided tag length candidate lies in one of the
     * ranges of the key specs.
     * 
     * @param tagLength     The tag length specification candidate.
     *
     * @return              <i>true</i> if <code>tagLength</code> is in range, else <i>false</i>.
     */
    private boolean isValidTagLength(int tagLength) {
        for (int i = 0; i < keySpecs.length; i++) {
            CipherSpec spec = keySpecs[i];
            for (int j = spec.getMin(); j <= spec.getMax(); j += spec.getStep()) {
                if (j == tagLength) return true;
            }
        }

        return false;
    }

    protected boolean acceptsBitLength(int bitCount) {
        return true;
    }
}
