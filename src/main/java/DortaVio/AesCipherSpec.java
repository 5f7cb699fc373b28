/*
 * Configures a stream-cipher handler with fixed key and nonce sizes, makes random keys and nonces
 * of those sizes, and builds encryptors and decryptors that share its block size, key count,
 * counter, MAC length and mode.
 */
package DortaVio;

public class AesCipherSpec extends AbstractStreamHandler {
	protected long counter = 0L;
	private int macLength = 0;
	private int blockMode = CipherMode.CTR;

	public AesCipherSpec() {
		this.keySpecs = (new CipherSpec[] { new CipherSpec(128, 256, 128) });
		this.ivSpecs = (new CipherSpec[] { new CipherSpec(512, 512, 0) });

		this.maxInputBits = 512;
		this.nonceBits = 512;
		this.keySize = 256;
		this.macLength = 20;
		this.keyCount = 1;
	}

	@Override
	public void setKeyBytes(byte[] value) {
		// Stores a clone, so later changes to the caller's array leave the key unchanged.
		this.key = ((byte[]) value.clone());
	}

	@Override
	public void generateKey() throws CryptoException3 {
		// A keySize of 256 bits gives 256 / 8 = 32 random bytes.
		setKey(DigestUtil.randomBytes(this.keySize / 8));
	}

	@Override
	public void generateNonce() throws CryptoException3 {
		// A nonceBits of 512 gives a 64-byte IV.
		setIv(DigestUtil.randomBytes(this.nonceBits / 8));
	}

	@Override
	public Transform createEncryptor(byte[] key, byte[] nonce)
			throws CryptoException3 {
		Encryptor2 enc = new Encryptor2(key, nonce, this.blockSize,
				this.keyCount, this.counter, this.macLength, this.blockMode);
		return enc;
	}

	@Override
	public Transform createDecryptor(byte[] key, byte[] nonce)
			throws CryptoException3 {
		// Takes the same settings as createEncryptor, so output from one is read back by the
		// other.
		Decryptor dec = new Decryptor(key, nonce, this.blockSize, this.keyCount,
				this.counter, this.macLength, this.blockMode);
		return dec;
	}
}
