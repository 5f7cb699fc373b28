/*
 * Block cipher mode that expands the key once at construction and then transforms each block in
 * place. Modes 3 and 4 encrypt and all other modes decrypt. The same mode test picks which
 * key-schedule buffer expandKey fills, so the constructor and processBlock must test the same
 * modes.
 */
package DortaVio;

class CipherEngine extends BlockCipherMode
{
    private int[] expandedKeys = new int[120];
    private int rounds = BlockCipherCore.DEFAULT_BLOCK_COUNT;
    private int roundCount = 10;
    
    CipherEngine(byte[] key, byte[] initializationVector, int chunkSizeInBits, int cipherMode, int bcount)
    {
    	super(initializationVector, bcount, bcount, chunkSizeInBits, cipherMode);
    	
    	rounds = bcount;
        // Only the buffer kept in expandedKeys is used later; the other schedule buffer is
        // discarded.
        if (mode == 4 || mode == 3)
            roundCount = BlockCipherCore.expandKey(key, rounds, expandedKeys, new int[120]);
        else
            roundCount = BlockCipherCore.expandKey(key, rounds, new int[120], expandedKeys);
            
        keyed = true;
        initialized = true;
    }
    
    @Override
    protected void processBlock() throws Exception
    {
        if (mode == 4 || mode == 3)
            BlockCipherCore.encryptBlock(block, expandedKeys, roundCount, rounds);
        else
            BlockCipherCore.decryptBlock(block, expandedKeys, roundCount, rounds);
    }
}
