/*
 * Block cipher that expands the key into 32 subkeys once. It then encrypts each block when mode is
 * 3 or 4, and decrypts it for any other mode.
 */
package DortaVio;

class SubkeyBlockCipher extends BlockModeCipher {

  private int[] subkeys = new int[32];

  SubkeyBlockCipher(byte[] keyData, byte[] iv, int rounds, int bloxPerSegment, int packetSize) {
    super(iv, 8, 8, rounds, bloxPerSegment, packetSize);
    SubkeyCipherEngine.expandKey(keyData, 0, subkeys);
    canReuse = true;
    multipleBlocks = true;
  }

  @Override
  protected void processBlock() throws Exception {
    if (mode != 4 && mode != 3) {
      SubkeyCipherEngine.decryptBlock(block, subkeys);
    } else {
      SubkeyCipherEngine.encryptBlock(block, subkeys);
    }
  }
}
