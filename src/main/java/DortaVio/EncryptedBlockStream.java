/*
 * Block encrypter that hands each block to a Salsa20Engine set up from the key and IV. It marks
 * itself keyed and usable for both encryption and decryption.
 */
package DortaVio;

class EncryptedBlockStream extends EncrypterBase
{
	private Salsa20Engine cipher = new Salsa20Engine();

	EncryptedBlockStream(byte[] key, byte[] iv, int algorithm, int padding, long blockSize, int mode, int options) throws CryptoException2
	{
		super(iv, 64, 64, algorithm, padding, 64);

		this.cipher.init(key, iv, blockSize, mode, options);

		keyInitialized = true;
		isEncryption = true;
		isDecryption = true;
	}

	@Override
	protected void processBlock() throws Exception
	{
		this.cipher.processBytes(block);
	}
}
