/*
 * Implements an AES-256 GCM authenticated cipher. The engine holds the key, nonce and tag-length
 * settings and creates an encryptor or decryptor bound to them. Each inner class keeps a private
 * GcmState, which is reset and loaded with the key and nonce before processing unless its mode is
 * 2. The encryptor's doFinal copies the requested slice, encrypts it and stores a tag of tagBits/8
 * bytes on the state for getTag. The decryptor's doFinal checks the expected tag's length,
 * decrypts, recomputes the tag and returns the plaintext only when both tags match.
 */
package DortaVio;

public class Aes256GcmEngine extends NonceAeadCipher
{
  
  public Aes256GcmEngine()
  {
    this.nonceSpecs = new CipherSpec[] { new CipherSpec(128, 128, 0) };
    this.keySpecs = new CipherSpec[] { new CipherSpec(128, 256, 8) };
    this.tagSpecs = new CipherSpec[] { new CipherSpec(96, 128, 8) };
    this.keyBits = 256;
    this.nonceBits = 128;
    this.blockBits = 128;
    // The default tag length is 96 bits, so tags are 96 / 8 = 12 bytes.
    try { setTagBits(96); } catch (CryptoException2 ignore) {}
  }
  
  @Override
  public void generateKey() throws CryptoException2 {
    // 256 / 8 = 32 random key bytes.
    setKey(ArrayCodec.randomBytes(keyBits / 8));
  }

  @Override
  public void generateNonce() throws CryptoException2
  {
    // Draws 12 random bytes (96 bits) for the nonce; the nonceBits field is not consulted.
    setNonce(ArrayCodec.randomBytes(12));
    
  }

  @Override
  public AeadCipher3 newEncryptor(byte[] keyBytes, byte[] key, byte[] nonce) 
      throws CryptoException2
  {
    
    // The tag length is read once here, so a later setTagBits does not change an encryptor that
    // already exists.
    return new GcmEncryptor(keyBytes, key, nonce, getTagBits(), blockBits);
  }

  @Override
  public AeadCipher3 newDecryptor(byte[] keyBytes, byte[] key, byte[] nonce, byte[] tag) 
      throws CryptoException2
  {
    return new GcmDecryptor(keyBytes, key, nonce, tag, getTagBits(), blockBits);
  }
  
  // standard Encryptor

  /**
   * Encrypts the buffered input and computes the authentication tag.
   */
  class GcmEncryptor extends EncrypterBase implements AeadCipher3 {
    
    GcmEncryptor(byte[] keyBytes, byte[] key, byte[] nonce, int tagBits, int blockBits) throws CryptoException2  {
      super(key, 16, 16, 1, 1, blockBits);
      this.aeadMode = true;
      this.bufferInput = true;
      this.tagChecked = true;
      this.state.keyWords = new int[64];
      this.key = key;
      this.nonce = nonce;
      tagBits_ = tagBits;
      // Fills the 64-word schedule from keyBytes and keeps the returned value as the round count.
      this.state.rounds = KeyExpander.expandKey(keyBytes, this.state.keyWords, new int[64]);
    }

    private byte[] key = null;
    private byte[] nonce = null;
    private int tagBits_ = 96;
    
    @Override
    public void setParams(byte[] key, byte[] nonce, int tagBits)  {
      this.key = key;
      this.nonce = nonce;
      this.tagBits_ = tagBits;
    }

    // public Encryption functions

    @Override
    protected void finishEncrypt() throws Exception
    {
      // Encrypts the whole buffered input in one pass; unlike doFinal, this path computes no tag.
      buffer=this.encryptChunk(buffer);
    }

  
    protected byte [] encryptChunk(final byte[] input) throws Exception
    {
      // Unless the state is in mode 2, it is reset and reloaded with the key and nonce before this
      // chunk is processed.
      if(this.state.mode != 2)
      {
        GcmCore.reset(this.state);
        GcmCore.setKey(this.state, this.key);
        GcmCore.setNonce(this.state, this.nonce);
      }
      byte[] ciphertext = new byte[input.length];
      GcmCore.process(this.state, input, ciphertext, true);
      return ciphertext;
    }
    protected byte [] encryptAndTag(final byte[] input, final int offset, final int length) throws Exception
    {
      // Rejects slices that run past the array end before anything is copied or processed.
      if(offset + length > input.length) 
        throw new java.lang.Exception("Offset and length combination goes beyond bounds of array.");
      byte[] nonce = new byte[length];
      byte[] plaintext = new byte[length];
      System.arraycopy(input, offset, plaintext, 0, length);
      byte[] ciphertext = this.encryptChunk(plaintext);
      // The tag size follows tagBits_, so 96 bits gives 12 bytes, and the tag is computed from the
      // state only after encryption.
      byte[] tag = new byte[tagBits_ / 8];
      GcmCore.computeTag(this.state, tag);
      // Kept on the state so that getTag returns the tag from the last doFinal.
      this.state.tag = tag;
      return ciphertext;
    }

    @Override
    public byte[] doFinal(final byte[] input, final int offset, final int length) throws Exception
    {
      return this.encryptAndTag(input, offset, length);
    }

    public byte[] getTag()
    {
      return this.state.tag;
    }

    public void setTag(final byte[] value)
    {
    }


    private GcmState state = new GcmState();
  

  }
  
  
  // Decryptor

  /**
   * Decrypts the buffered input and verifies the authentication tag.
   */
  class GcmDecryptor extends BlockCipherBase implements AeadCipher3 {

    GcmDecryptor(byte[] keyBytes, byte[] key, byte[] nonce, byte[] tag, int tagBits, int blockBits) throws CryptoException2  {
      super(key, 16, 16, 1, 1, blockBits);
      this.aeadMode = true;
      this.bufferInput = true;
      this.tagChecked = true;
      this.state.keyWords = new int[64];
      this.key = key;
      this.nonce = nonce;
      this.tag = tag;
      tagBits_ = tagBits;
      this.state.rounds = KeyExpander.expandKey(keyBytes, this.state.keyWords, new int[64]);
    }

    private byte[] key = null;
    private byte[] nonce = null;
    private byte[] tag = null;
    private int tagBits_ = 96;

 
    
    @Override
    public void setParams(byte[] key, byte[] nonce, byte[] tag, int tagBits)  {
      this.key = key;
      this.nonce = nonce;
      this.tag = tag;
      this.tagBits_ = tagBits;
    }
    
    @Override
    protected void finishDecrypt() throws Exception
    {
      // Decrypts the buffered input without any tag check; only doFinal verifies the tag.
      buffer = decryptChunk(buffer);
    }
    


    protected byte [] decryptChunk(final byte[] input) throws Exception
    {
      if(this.state.mode != 2)
      {
        GcmCore.reset(this.state);
        GcmCore.setKey(this.state, this.key);
        GcmCore.setNonce(this.state, this.nonce);
      }
      byte[] plaintext = new byte[input.length];
      // The output buffer comes before the input here, the reverse of the encrypt call, and false
      // selects decryption.
      GcmCore.process(this.state, plaintext, input, false);
      return plaintext;
    }
    protected byte[] verifyAndDecrypt(final byte[] input, final int offset, final int length) throws Exception
    {
      if(offset + length > input.length) 
        throw new java.lang.Exception("Offset and length combination goes beyond bounds of array.");
      // empty tag check
      if((tag.length <= 0) && (this.tagBits_ != 0))
      {
        throw new CipherStateException("Tag must be specified.");
      }
      // length check
      String msg = "Failed to decrypt: invalid cipher/tag.";
      // With 96 tag bits the expected tag must be exactly 12 bytes; a wrong length fails with the
      // same code 2001 and message as a tag mismatch.
      if(this.tagBits_ / 8 != tag.length)
        throw new CipherStateException(2001, msg);
      // decrypt ciphertext
      byte[] ciphertext = new byte[length];
      System.arraycopy(input, offset, ciphertext, 0, length);
      byte[] plaintext = this.decryptChunk(ciphertext);
      // compute tag
      byte[] tag = new byte[this.tag.length];
      // Recomputed from the state after decryption, into an array as long as the expected tag.
      GcmCore.computeTag(this.state, tag);
      // verify the tags are equal
      if (!java.security.MessageDigest.isEqual(tag, this.tag)) // decryption failed
      {
        // The plaintext is dropped on a mismatch, so callers never receive unauthenticated output.
        throw new CipherStateException(2001, msg);
      }
      // return decrypted data
      return plaintext;
    }
    
    @Override
    public byte[] doFinal(final byte[] input, final int offset, final int length) throws Exception
    {
      return this.verifyAndDecrypt(input, offset, length);
    }
    
    public byte [] getTag()
    {
      return this.tag;
    }
    public void setTag(byte[] value)
    {
      this.tag = value;
    }
    
    private GcmState state = new GcmState();
  

  }
  
}
