package DortaVio;

/**
 * Computes an HMAC-style keyed hash over a digest chosen by name. The key is folded into an inner
 * pad and an outer pad. Input is buffered and fed in whole blocks to the inner digest, which
 * starts with the inner pad. hashFinal then hashes the outer pad plus the inner result with the
 * outer digest. The key must be set before the first data arrives.
 */
abstract class Hmac2 extends KeyedHashBase{

	private String digestName;
	private boolean started = false;
	private HashEngine innerDigest = null;
	private HashEngine outerDigest = null;
	private byte[] innerPad;
	private byte[] outerPad;
	private byte[] buffer = null;
	private int bufferOffset = 0;

	private int blockSize = 64;

	/**
	 * The order matters: setAlgorithm allocates the pads, init creates the digest that setKey may
	 * use to shorten long keys, and only then can setKey fill the pads.
	 */
	protected Hmac2(String algorithm, byte[] key) throws DigestAlgorithmException{
		setAlgorithm(algorithm);
		init(algorithm);
		setKey(key);
	}

	public void setAlgorithm(String algorithm) throws DigestAlgorithmException {
		// The block size is in bytes. The 384 and 512 names use 128, and every other accepted name
		// uses 64.
		if (StringCodec.matches(algorithm, "SHA1")) blockSize = 64;
		else if (StringCodec.matches(algorithm, "SHA224")) blockSize = 64;
		else if (StringCodec.matches(algorithm, "SHA256")) blockSize = 64;
		else if (StringCodec.matches(algorithm, "SHA384")) blockSize = 128;
		else if (StringCodec.matches(algorithm, "SHA512")) blockSize = 128;
		else if (StringCodec.matches(algorithm, "MD5")) blockSize = 64;
		else if (StringCodec.matches(algorithm, "RIPEMD160")) blockSize = 64;
		else throw new DigestAlgorithmException("Keyed hash algorithm " + algorithm + " is not supported.");
		innerPad = new byte[blockSize];
		outerPad = new byte[blockSize];
	}

	public void init(String name) throws DigestAlgorithmException {
		digestName = name;
		innerDigest = createDigest(digestName);
		outerDigest = createDigest(digestName);
		started = false;
		hashSize = HashUtil.hashSizeOf(outerDigest);
		hashValue = new byte[hashSize / 8];
	}

	protected HashEngine createDigest(String name) throws DigestAlgorithmException {
		return HashUtil.create(name);
	}

	@Override
	public void setKey(byte[] key) throws DigestAlgorithmException {
		if (started) throw new DigestAlgorithmException("Cannot set key once hashing has begun.");
		// A key longer than the block is replaced by its digest, for example a 200-byte key with a
		// 128-byte block. A shorter key is zero-padded to the block size by the loop below.
		if (key == null) keyValue = new byte[0];
		else if (key.length > blockSize) keyValue = innerDigest.digest(key);
		else keyValue = (byte[])key.clone();
		int i;
		for (i = 0; i < blockSize; i++) innerPad[i] = outerPad[i] = 0;
		System.arraycopy(keyValue, 0, innerPad, 0, keyValue.length);
		System.arraycopy(keyValue, 0, outerPad, 0, keyValue.length);
		for (i = 0; i < blockSize; i++) {
			innerPad[i] ^= 0x36;
			outerPad[i] ^= 0x5C;
		}
	}

	@Override
	public void reset() throws DigestAlgorithmException {
		started = false;
		bufferOffset = 0;
		innerDigest.reset();
		outerDigest.reset();
	}

	@Override
	protected void hashCore(byte[] data, int start, int bufferLen) throws DigestAlgorithmException {
		// The first data call resets the inner digest, feeds it the inner pad and makes a
		// one-block buffer.
		if (!started) {
			innerDigest.reset();
			innerDigest.transformBlock(innerPad, 0, blockSize, innerPad, 0);
			buffer = new byte [blockSize];
			started = true;
		}
		int offset = 0;
		while (offset < bufferLen) {
			// Only full blocks go to the digest. With a 64-byte block, 60 bytes buffered and 10
			// more in, 4 bytes complete the block and 6 stay buffered.
			int count = Math.min(buffer.length - bufferOffset, bufferLen - offset);
			System.arraycopy(data, start + offset, buffer, bufferOffset, count);
			bufferOffset += count;
			offset += count;
			if (bufferOffset == buffer.length) {
				innerDigest.transformBlock(buffer, 0, buffer.length, buffer, 0);
				bufferOffset = 0;
			}
		}
	}

	@Override
	protected byte[] hashFinal() throws DigestAlgorithmException {
		innerDigest.transformFinalBlock(buffer, 0, bufferOffset);
		bufferOffset = 0;
		byte[] hash = HashUtil.hashOf(innerDigest);
		outerDigest.reset();
		outerDigest.transformBlock(outerPad, 0, blockSize, outerPad, 0);
		outerDigest.transformFinalBlock(hash, 0, hash.length);
		// hashSize is in bits, so hashSize / 8 bytes are copied into the returned hashValue.
		System.arraycopy(HashUtil.hashOf(outerDigest), 0, hashValue, 0, hashSize / 8);
		return hashValue;
	}
	}
