/*
 * Block transform that runs WordCipher over each block with a four-word key loaded once at
 * construction.
 */
package DortaVio;

class KeyedBlock extends BlockTransform
{
    private int[] keyWords = new int[4];

    KeyedBlock(byte[] key, byte[] buf, int bufOff, int length)
    {
        super(buf, buf.length, buf.length, bufOff, length);

        WordCipher.loadKey(key, keyWords);
        // Ready on construction; no separate init call is needed.
        initialized = true;
        active = true;
    }

    @Override
    protected void processBlock()
        throws Exception
    {
        WordCipher.process(block, keyWords);
    }
}
