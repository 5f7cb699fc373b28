/*
 * Block stream with 8-byte blocks, keyed by words from IntKeyedBlockCipher.toKeyWords.
 * processBlock passes the current block to encryptBlock when mode is 3 or 4 and to decryptBlock
 * otherwise. Both constructor branches derive the same key words.
 */
package DortaVio;

class IntKeyedBlockStream extends BlockCipherBase
{
  private int[] keyWords;

  IntKeyedBlockStream(byte[] keyData, byte[] iv, int direction, int paddingType, int paddingOffset)
  {
    super(iv, 8, 8, direction, paddingType, paddingOffset);

    if ((this.mode == 4) || (this.mode == 3)) {
      this.keyWords = IntKeyedBlockCipher.toKeyWords(keyData);
    }
    else {
      this.keyWords = IntKeyedBlockCipher.toKeyWords(keyData);
    }
    // Both flags are set only after the key words are ready, before any block is processed.
    this.initialized = true;
    this.keyed = true;
  }

  @Override
  protected void processBlock()
    throws Exception
  {
    if ((this.mode == 4) || (this.mode == 3))
      IntKeyedBlockCipher.encryptBlock(this.block, this.keyWords);
    else
      IntKeyedBlockCipher.decryptBlock(this.block, this.keyWords);
  }
}
