/*
 * Sets up cipher parameters with a 256-bit key and a 128-bit block and IV. Its factory methods
 * pass the key, IV, both variant values and the IV size into new encryptor and decryptor objects.
 */
package DortaVio;

public class Aes256Parameters extends AbstractStreamHandler {
  public Aes256Parameters() {
  	keySizeSpecs = new CipherSpec[] { new CipherSpec(128, 256, 8) };
  	blockSizeSpecs = new CipherSpec[] { new CipherSpec(128, 128, 0) };
  	
  	blockSizeBits = 128;
  	ivSizeBits = 128;
  	keySizeBits = 256;
    variantA = 1;
    variantB = 1;
  }
  
	@Override
	public Transform createEncryptor(byte[] secretKey, byte[] iv) throws CryptoException3 {
		return new Aes256Encryptor(secretKey, iv, variantA, variantB, ivSizeBits);
	}
	
	@Override
	public Transform createDecryptor(byte[] secretKey, byte[] iv) throws CryptoException3 {
		return new Aes256Decryptor(secretKey, iv, variantA, variantB, ivSizeBits);
	}
	
	@Override
	public void generateKey() throws CryptoException3 {
		// keySizeBits / 8 gives 32 random bytes for the 256-bit key.
		setKey(DigestUtil.randomBytes(keySizeBits / 8));
	}
	
	@Override
	public void generateIv() throws CryptoException3 {
		// The IV length comes from blockSizeBits, 128 / 8 = 16 bytes, which equals ivSizeBits
		// here.
		setIv(DigestUtil.randomBytes(blockSizeBits / 8));
	}
	
	@Override
	public void setKey(byte[] key) throws CryptoException3 {
		super.setKey(key);
	}
}
