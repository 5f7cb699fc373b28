package DortaVio;

/**
 * State for the decoder of the LZMA compression algorithm: the probability
 * tables, the repeated distances and the range coder, all reset together.
 */
abstract class LzmaDecoderState {

  /**
   * Probability tables with two choice entries, low and high tables for 16
   * position states, and 256 further entries.
   */
  abstract class LiteralCoder {

    /**
     * Two choice entries, low and high tables for 16 position states of 8 entries each, and 256
     * further entries.
     */
    final short[] head = new short[2];
    final short[][] lowProbs = new short[16][8];
    final short[][] highProbs = new short[16][8];
    final short[] literalProbs = new short[256];

    void reset() {
      ArrayUtils.clear(head);

      for (int i = 0; i < lowProbs.length; i++)
        ArrayUtils.clear(lowProbs[i]);
      for (int i = 0; i < highProbs.length; i++)
        ArrayUtils.clear(highProbs[i]);

      ArrayUtils.clear(literalProbs);
    }
  }

  /**
   * Computes a table index from the high bits of the previous byte and the
   * low bits of the position.
   */
  abstract class BitTreeCoder {
    private final int lenBits;
    private final int lenMask;

    BitTreeCoder(int valbits, int posbits) {
      this.lenBits = valbits;

      // (1 << posbits) - 1
      this.lenMask = (1 << posbits) - 1;
    }

    final int getState(int decoded, int pos) {
      // lenBits must be within 0 to 8. With lenBits 3, decoded 229, pos 5 and posbits 2, the index
      // is (229 >> 5) + ((5 & 3) << 3) = 7 + 8 = 15.
      return (decoded >> (8 - lenBits)) + ((pos & lenMask) << lenBits);
    }

    abstract class LiteralStates {
      /**
       * 768 entries, that is 3 blocks of 256.
       */
      final short[] probs = new short[768];

      void reset() {
          ArrayUtils.clear(probs);
      }
    }
  }

  static final int lenToPosState(int matchlen) {
    // Match lengths 2 to 5 map to 0 to 3, and every longer match maps to 3.
    return (matchlen < 6) ? (matchlen - 2) : (6 - 2) - 1;
  }

  final int mask;
  
  final int[] repDistances =  new int[4] ;
  final RangeCoder rangeCoder = new RangeCoder();

  final short[][] bitProbs = new short[12][16];
  final short[] repProbs = new short[12];
  final short[] repG0Probs = new short[12];
  final short[] repG1Probs = new short[12];
  final short[] repG2Probs = new short[12];
  final short[][] repLongProbs = new short[12][16];
  final short[][] posSlotProbs = new short[4][64];
  /**
   * Ten tables whose sizes double every second table, from 2 up to 32.
   */
  final short[][] posProbs = new short[][] {
      new short[2], new short[2], new short[4], new short[4],
      new short[8], new short[8], new short[16], new short[16],
      new short[32], new short[32],
  };
  final short[] alignProbs = new short[16];

    LzmaDecoderState(int pb) {
        // pb 2 gives mask 3, selecting the low two bits of a position.
        mask = (1 << pb) - 1;
    }

  /**
   * Resets the distances, the coder and every table together, so nothing carries over from the
   * previous stream.
   */
  void reset() {
    repDistances[0] = 0;
    repDistances[1] = 0;
    repDistances[2] = 0;
    repDistances[3] = 0;
    rangeCoder.reset();;
    
	for (int i = 0; i < bitProbs.length; i++) {
      ArrayUtils.clear(bitProbs[i]);
    }
    ArrayUtils.clear(repProbs);
    ArrayUtils.clear(repG0Probs);
    ArrayUtils.clear(repG1Probs);
    ArrayUtils.clear(repG2Probs);

    for (int i = 0; i < repLongProbs.length; i++)
      ArrayUtils.clear(repLongProbs[i]);
    for (int i = 0; i < posSlotProbs.length; i++) {
      ArrayUtils.clear(posSlotProbs[i]);
    }
    for (int i = 0; i < posProbs.length; i++)
      ArrayUtils.clear(posProbs[i]);
    ArrayUtils.clear(alignProbs);
  }
}
