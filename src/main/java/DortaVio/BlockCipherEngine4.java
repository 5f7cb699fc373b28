package DortaVio;

/**
 * Block cipher engine with 8-byte blocks and three key schedules.
 */
class BlockCipherEngine4
		extends BlockCipherBase
{
   private int[] keyWordsA = new int[32],
                keyWordsB = new int[32], 
                keyWordsC = new int[32];

	BlockCipherEngine4(byte[] key, byte[] init_vector, int submission, int num_rounds, int block_length)
	{
		super(init_vector, 8, 8, submission, num_rounds, block_length);

      // A 24-byte key gives a third schedule; otherwise the first one is reused
      KeySchedule.expand(key, 0, keyWordsA);
      KeySchedule.expand(key, 8, keyWordsB);
      // Only an exact 24-byte length counts; a 32-byte key still reuses the first schedule as the
      // third.
      if (key.length == 24)
      {      
         keyWordsC = new int[32];
         KeySchedule.expand(key, 16, keyWordsC);
      }
      else
      {
         keyWordsC = keyWordsA;
      }
      
		hasIv = true;
		isBlockCipher = true;
	}


	/**
	 * Processes the contents of the internal buffer.
	 */
	@Override
	protected void processBlock() throws Exception
	{      
      // Modes 3 and 4 run the forward transform; every other mode value, known or not, runs the
      // inverse one with the same three schedules.
      if ((mode == 4) || (mode == 3))
 	      BlockTransform.forward(buffer, keyWordsA, keyWordsB, keyWordsC);
      else 
         BlockTransform.inverse(buffer, keyWordsA, keyWordsB, keyWordsC);
   }	
}
