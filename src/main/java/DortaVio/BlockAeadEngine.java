package DortaVio;

public class BlockAeadEngine extends CipherBase3
{

  public BlockAeadEngine() {
    keySpecs = new CipherSpec[] { new CipherSpec(8, 128, 8) }; // all lengths: 1 byte granularity
    nonceSpecs = new CipherSpec[] { new CipherSpec(64, 64, 0) };
    nonceBits = 64;
    keyBits = 64;
    blockBits = keyBits;
    blockBytes = 1;
    blockCount = 1;
  }

  @Override
  public void generateKey() throws CryptoException2 {
    setKey(ArrayCodec.randomBytes(keyBits / 8));
  }

  @Override
  public void generateNonce() throws CryptoException2 {
    setNonce(ArrayCodec.randomBytes(nonceBits / 8));
  }

  @Override
  public Cipher2 newEncryptor(byte[] key, byte[] nonce) throws CryptoException2
  {
    return new IntKeyedBlockStream(key,  nonce, blockBytes, blockCount, blockBits);
  }

  @Override
  public Cipher2 newDecryptor(byte[] key, byte[] nonce) throws CryptoException2
  {
    return new ChunkedCipherStreamAlt(key,  nonce, blockBytes, blockCount, blockBits);
  }

}
