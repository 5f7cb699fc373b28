/*
 * Builds GCM authenticated encryptors and decryptors, each wrapping its own GcmEngine that does
 * the actual work. The mode object holds the sizes, tag length, initial counter and ignoreTag
 * flag, and copies them into each engine when the encryptor or decryptor is built, so later
 * changes do not affect ones already created. Data goes in through update, which forwards each
 * chunk to the engine, then finish replaces the buffer with the engine's final encrypt or decrypt
 * output.
 */
package DortaVio;

/** GCM (Galois Counter Mode) authenticated encryption implementation. */
public class GcmMode extends IvAeadCipher {

	/** Gcm encryptor class. */
	class GcmEncryptor extends EncrypterBase implements AeadCipher3 {
		/**
		 * The tag length comes from getTagLength at creation, and the engine is set up for
		 * encryption by the final true argument.
		 */
		GcmEncryptor(byte[] key, byte[] iv, byte[] authData, int macLen, long counter,
		             boolean ignoreTag) throws CryptoException2 {
			super(iv, 16, 16, 1, 1, 16);
			aeadMode = true;
			streaming = true;
			customFinish = true;
			try {
				// The engine field's initializer runs after super returns and before this body, so
				// engine is already built here.
				engine.init(key, iv, authData, null, macLen, counter, true);
				engine.setIgnoreTag(ignoreTag);
			} catch (Exception e) {
				// Any engine setup error is rethrown as CipherStateException, keeping only its
				// message.
				throw new CipherStateException("Encryptor init failed: " + e.getMessage());
			}
		}

		/** passes new parameters to the engine */
		@Override
		public void reinit(byte[] key, byte[] iv, int counter) {
			engine.reinit(key, iv, null, counter);
		}

		private GcmEngine engine = new GcmEngine();

		@Override
		protected void finish() throws Exception {
			buffer = engine.finishEncrypt(buffer);
		}

		@Override
        public byte[] update(byte[] input,int index,int len) throws Exception{
			return engine.update(input,index,len);
		}

		/** returns the authentication tag */
		public byte[] getTag() {
			return engine.getTag();
		}

		public void setTag(byte[] tag) {
			// Always throws, since the encrypting engine produces the tag rather than taking one.
			throw new CipherStateException("Encrypt cannot set tag.");
		}
	}

	/** GCM decryptor class */
	class GcmDecryptor extends BlockCipherBase implements AeadCipher3 {
		GcmDecryptor(byte[] key, byte[] iv, byte[] authData, byte[] tag, long counter,
		             boolean ignoreTag) throws CryptoException2 {
			super(iv, 16, 16, 1, 1, 16);
			aeadMode = true;
			streaming = true;
			customFinish = true;
			try {
				// The expected tag is handed to the engine up front, with a fixed tag length of 16
				// and false for decryption.
				engine.init(key, iv, authData, tag, 16, counter, false);
				engine.setIgnoreTag(ignoreTag);
			} catch (Exception e) {
				throw new CipherStateException("Decryptor init failed: " + e.getMessage());
			}
		}

		/** passes new parameters to the engine */
		@Override
		public void reinit(byte[] key, byte[] iv, byte[] noncePrefix, int counter) {
			engine.reinit(key, iv, noncePrefix, counter);
		}

		private GcmEngine engine = new GcmEngine();

		@Override
		protected void finish() throws Exception {
			buffer = engine.finishDecrypt(buffer);
		}

		@Override
		public byte[] update(byte[] in,int inOffset,int len)
				throws Exception{
			return engine.update(in,inOffset,len);
		}

		/** returns the authentication tag */
		public byte[] getTag() {
			return engine.getTag();
		}

		/** sets the authentication tag */
		public void setTag(byte[] tag) {
			// Lets a caller supply the tag after construction instead of at creation.
			engine.setTag(tag);
		}
	}

	public GcmMode() {
		CipherSpec[] kSpec = new CipherSpec[]{new CipherSpec(128, 128, 0)};
		blockSizes = kSpec;

		kSpec = new CipherSpec[]{new CipherSpec(256, 256, 0)};
		keySizes = kSpec;

		kSpec = new CipherSpec[]{new CipherSpec(128, 128, 64)};
		feedbackSizes = kSpec;

		keySize = 256;
		blockSize = 128;
		feedbackSize = 128;
		ignoreTag = false;
		try {
			// Sets the default 128-bit tag length, and a CryptoException2 from it is ignored.
			setTagLength(128);
		} catch (CryptoException2 e) {}
	}

	@Override
	protected boolean isSupportedSize(int len) {
		// Only 64 and 96 are accepted.
		switch (len) {
			case 64:
			case 96:
				return true;
			default:
				return false;
		}
	}

	@Override
	public void generateKey() throws CryptoException2 {
		// 256 / 8 gives a 32-byte random key.
		setKey(Base64Codec2.randomBytes( keySize / 8));
	}

	@Override
	public void generateIv() throws CryptoException2 {
		// 12 random bytes make a 96-bit IV, which isSupportedSize accepts.
		setIv(Base64Codec2.randomBytes( 12));
	}

	/**
	 * Only encryptors and decryptors created after this call get the new counter.
	 */
	public void setInitialCounter(long counter) {
		this.initialCounter = counter;
	}

	@Override
	public AeadCipher3 createEncryptor(byte[] key, byte[] iv,
	                                                    byte[] aad)
			throws CryptoException2 {
		return new GcmEncryptor(key, iv, aad, getTagLength(), initialCounter,ignoreTag);
	}

	@Override
	public AeadCipher3 createDecryptor(byte[] key, byte[] iv,
	                                                    byte[] aad, byte[] tag)
			throws CryptoException2 {
		return new GcmDecryptor(key, iv, aad, tag, initialCounter,ignoreTag);
	}

	private long initialCounter = 0;
	private Boolean ignoreTag = false;
}
