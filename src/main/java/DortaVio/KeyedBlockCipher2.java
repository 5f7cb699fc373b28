package DortaVio;

class KeyedBlockCipher2 extends BlockModeCipher {
    private int[] keyWords = new int[4];
    private int rounds = 32;


    KeyedBlockCipher2(byte[] pKey, byte[] pIV, int pBlockBits, int pPadding, int pRounds) {
        super(pIV, 8, 8, pBlockBits, pPadding);
        RoundCipher.loadKey(pKey, keyWords);
        rounds = pRounds;
        usesKey = true;
        usesIv = true;
    }

    @Override
    protected void processBlock() throws Exception {
        RoundCipher.apply(block, keyWords, rounds);
    }
}
