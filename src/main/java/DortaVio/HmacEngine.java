package DortaVio;

/**
 * Computes the inner digest over key^ipad and the message, then the outer digest over key^opad and
 * the inner result.
 */
abstract class HmacEngine extends KeyedHashBase
{
	private boolean started = false;
	private BaseDigestVariant innerDigest = null;
	private BaseDigestVariant outerDigest = null;
	private String algorithmName;
	private byte[] innerPad;
	private byte[] outerPad;	
	private byte[] inputBlock = null;
	private int bufferOffset = 0;
	private int blockSize = 64;
	
	
	/**
	 * Order matters: setAlgorithm sizes the pads, initDigest creates the digest that setKey uses
	 * to shorten long keys, and setKey fills both pads.
	 */
	protected HmacEngine(String algorithm, byte[] key) throws CryptoException3 {
		
		setAlgorithm(algorithm);
		initDigest(algorithm);		
		setKey(key);
	}
	
	public void setAlgorithm(String algorithm) throws CryptoException3 {
		// Block sizes are in bytes: 128 for SHA384 and SHA512, 64 for the others. Names match
		// without case, and any other name throws.
		if (StringUtils.equalsIgnoreCase(algorithm, "SHA1"))
			blockSize = 64;
		else if (StringUtils.equalsIgnoreCase(algorithm, "SHA224"))
			blockSize = 64;
		else if (StringUtils.equalsIgnoreCase(algorithm, "SHA256"))
			blockSize = 64;
		else if (StringUtils.equalsIgnoreCase(algorithm, "SHA384"))
			blockSize = 128;
		else if (StringUtils.equalsIgnoreCase(algorithm, "SHA512"))
			blockSize = 128;
		else if (StringUtils.equalsIgnoreCase(algorithm, "MD5"))
			blockSize = 64;
		else if (StringUtils.equalsIgnoreCase(algorithm, "RIPEMD160"))
			blockSize = 64;
		else
			throw new CryptoException3("Keyed hash algorithm " + algorithm + " is not supported.");
		
		innerPad = new byte[blockSize];
		outerPad = new byte[blockSize];

	}
	
	public void initDigest(String algorithm) throws CryptoException3
	{
		algorithmName = algorithm;        
        
		innerDigest = createDigest(algorithmName);
        outerDigest = createDigest(algorithmName);
        started = false;
        
        // hashSize is in bits, so hashValue holds hashSize / 8 bytes; a 256-bit digest gives 32.
        hashSize = DigestUtil.getHashSize(outerDigest);
		hashValue = new byte[hashSize / 8];

    }
	
	protected BaseDigestVariant createDigest(String digestName) throws CryptoException3
	{
		return DigestUtil.newDigest(digestName);
	}	    
	
	@Override
	public void setKey(byte[] keyValue) throws CryptoException3
	{
		// The key is fixed once hashCore has started; only reset clears started.
		if (started)
			throw new CryptoException3("Cannot set key once hashing has begun.");

		// if the key length is greater than the block size, hash it first
        if (keyValue == null)
        	key = new byte[0];
        else if (keyValue.length > blockSize)
        	key = innerDigest.computeHash(keyValue);
        else
        	key = keyValue.clone();
		
        // pad the innner and oter key with zeroes up to blocksize
        for (int i=0; i < blockSize; i++)
        	outerPad[i] = innerPad[i] = 0;

        // copy the key into the beginning of the pad
        System.arraycopy(key, 0, innerPad, 0, key.length);
        System.arraycopy(key, 0, outerPad, 0, key.length);
        
        // XOR all bytes in k_ipad with 0x36 and k_opad with 0x5c
        for (int i=0; i < blockSize; i++)
        {
        	innerPad[i] ^= 0x36;
        	outerPad[i] ^= 0x5c;
        }
        
	}
	
	@Override
	public void reset() throws CryptoException3
	{
        started = false;
        bufferOffset = 0;
        innerDigest.reset();
        outerDigest.reset();
	}
	
	@Override
	protected void hashCore(byte[] input, int offset, int len) throws CryptoException3
	{
        // Start HMAC process : put k_ipad at the beginning
        if (!started)
        {
            // reset hash for this round
            innerDigest.reset();

            // write padded key t innerDigest
            innerDigest.update(innerPad, 0, blockSize, innerPad, 0);

            // Input is gathered into blockSize chunks; only full chunks reach the inner digest,
            // and the remainder waits for hashFinal.
            inputBlock = new byte[blockSize];

            // Indicate subsequent builds
            started = true;        
        }
        
        int inputOffset = 0;
        
        // loop until all input is consumed
        while (inputOffset < len)
        {
            // Fill the inputBlock with bytes from the input
            int fillLength = Math.min(inputBlock.length - bufferOffset, len - inputOffset);

            // Copy the portion that fits into the input buffer
            System.arraycopy(input, offset + inputOffset, inputBlock, bufferOffset, fillLength);

            // increment offsets for next round
            bufferOffset += fillLength;
            inputOffset += fillLength;

            // buffer filled - write it to the digest
            if (bufferOffset == inputBlock.length)
            {
                // write data to digest
                innerDigest.update(inputBlock, 0, inputBlock.length, inputBlock, 0);
                bufferOffset = 0;
            }
        }

	}
	
	@Override
	protected byte[] hashFinal() throws CryptoException3
	{
		// write any remaining part of the input into the inner hash - we are done
		innerDigest.transformFinalBlock(inputBlock, 0, bufferOffset);
		
		// started stays true after this, so reset must run before the next message, or the inner
		// pad is not written again.
		bufferOffset = 0;
		
		byte[] en = DigestUtil.getHash(innerDigest);
		outerDigest.reset();
		outerDigest.update(outerPad, 0, blockSize, outerPad, 0);

		outerDigest.transformFinalBlock(en, 0, en.length);
		// The same hashValue array is returned each time, so a later hashFinal overwrites what
		// callers hold.
		System.arraycopy(DigestUtil.getHash(outerDigest), 0, hashValue, 0, hashSize / 8);

		return hashValue;
	}
}
