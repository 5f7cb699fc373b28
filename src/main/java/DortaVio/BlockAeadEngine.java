/*
 * Describes a block cipher with a 64-bit key and a 64-bit IV, whose block size equals the key
 * size. Encryptors and decryptors are built from different stream classes, each given the key, the
 * nonce, the effective bit settings and the block size.
 */
package DortaVio;

public class BlockAeadEngine extends CipherBase3
{

  public BlockAeadEngine() {
    keySpecs = new CipherSpec[] { new CipherSpec(8, 128, 8) }; // all lengths: 1 byte granularity
    ivSpecs = new CipherSpec[] { new CipherSpec(64, 64, 0) };
    ivBits = 64;
    keyBits = 64;
    blockBits = keyBits;
    // Both effective sizes are 1 and are passed unchanged to every encryptor and decryptor.
    effectiveKeyBits = 1;
    effectiveIvBits = 1;
  }

  @Override
  public void generateKey() throws CryptoException2 {
    setKey(ArrayCodec.randomBytes(keyBits / 8));
  }

  @Override
  public void generateIv() throws CryptoException2 {
    setIv(ArrayCodec.randomBytes(ivBits / 8));
  }

  @Override
  public Cipher2 createEncryptor(byte[] key, byte[] nonce) throws CryptoException2
  {
    return new ChunkedCipherStreamAlt(key,  nonce, effectiveKeyBits, effectiveIvBits, blockBits);
  }

  @Override
  public Cipher2 createDecryptor(byte[] key, byte[] nonce) throws CryptoException2
  {
    return new IntKeyedBlockStream(key,  nonce, effectiveKeyBits, effectiveIvBits, blockBits);
  }

}
