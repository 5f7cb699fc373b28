/*
 * Cipher stream of variable block size over RijndaelCore. The constructor expands the key for the
 * given block size, keeps the one schedule that fits the direction and stores the round count
 * expandKey returns. processBlock then encrypts for modes 3 and 4 and decrypts otherwise, using
 * that schedule, round count and block size.
 */
package DortaVio;

class IntKeyedCipherStream extends VariableBlockCipherBase
{
  /**
   * 'x' is the char 120, so this allocates 120 ints for the kept key schedule.
   */
  private int[] keyWords = new int['x'];

  private int blockSize = RijndaelCore.DEFAULT_BLOCK_SIZE;

   /**
    * The default of 10 is always overwritten by the round count that expandKey returns in the
    * constructor.
    */
   private int rounds = 10;

  IntKeyedCipherStream(byte[] keyData, byte[] iv, int direction, int paddingType, int blockSize, int paddingOffset)
  {
    super(iv, blockSize, blockSize, direction, paddingType, paddingOffset);

    this.blockSize = blockSize;
    // the key schedule fills two tables; only the one matching the direction is kept
    if ((this.mode == 4) || (this.mode == 3))
    {
      // The unused table is a throwaway array of the same size and is dropped once expandKey
      // returns.
      this.rounds = RijndaelCore.expandKey(keyData, blockSize, this.keyWords, new int['x']);
    } else {
      this.rounds = RijndaelCore.expandKey(keyData, blockSize, new int['x'], this.keyWords);
    }
    this.initialized = true;
    this.keyed = true;
  }

  @Override
  protected void processBlock() throws Exception
  {
    if ((this.mode == 4) || (this.mode == 3))
      RijndaelCore.encryptBlock(this.block, this.keyWords, this.rounds, this.blockSize);
    else
      RijndaelCore.decryptBlock(this.block, this.keyWords, this.rounds, this.blockSize);
  }
}
