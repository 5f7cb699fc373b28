/*
 * Block transform that expands the key once into key words and a buffer. It then transforms each
 * block with StateCipherEngine, using the round count returned by the expansion rather than the
 * rounds argument.
 */
package DortaVio;

class StateBlockCipher extends BlockTransformBase {

  private int[] keyWords = new int[16];
  private byte[] buffer = new byte[16];
  private int rounds = 16;

  StateBlockCipher(byte[] keyData, byte[] iv, int rounds, int bloxPerSegment, int packetSize) {
    super(iv, 8, 8, rounds, bloxPerSegment, packetSize);
    this.rounds = StateCipherEngine.expandKey(keyData, keyWords, buffer);
    canReuse = true;
    multipleBlocks = true;
  }

  @Override
  protected void processBlock() throws Exception {
    StateCipherEngine.transformBlock(block, keyWords, buffer, rounds);
  }
}
