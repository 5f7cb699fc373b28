package DortaVio;

class EncryptedBlockStream extends EncrypterBase
{
	private CipherDefaults cipher = new CipherDefaults();

	EncryptedBlockStream(byte[] key, byte[] iv, int algorithm, int padding, long blockSize, int mode, int options) throws CryptoException2
	{
		super(iv, 64, 64, algorithm, padding, 64);

		this.cipher.configure(key, iv, blockSize, mode, options);

		usesExternalCipher = true;
		canEncrypt = true;
		canDecrypt = true;
	}

	@Override
	protected void initCipher() throws Exception
	{
		this.cipher.apply(workingKey);
	}
}
