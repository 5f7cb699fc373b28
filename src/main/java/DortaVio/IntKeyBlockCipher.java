/*
 * Runs IntKeyCipherEngine through CipherBase and always encrypts the current block. The key
 * expansion fills 64 round-key ints and returns the round count, which processBlock passes back to
 * the engine.
 */
package DortaVio;

class IntKeyBlockCipher extends CipherBase {

   private int[] roundKeys;
   private int rounds;


   IntKeyBlockCipher(byte[] webSocket, byte[] httpHeader, int mode, int padding, int feedbackBits) {
      super(httpHeader, 16, 16, mode, padding, feedbackBits);
      this.roundKeys = new int[64];
      this.rounds = 10;
      // expandKey returns the round count, which replaces the 10 assigned above. The second 64-int
      // array is created just for this call and is not kept.
      this.rounds = IntKeyCipherEngine.expandKey(webSocket, this.roundKeys, new int[64]);
      this.keyInitialized = true;
      this.initialized = true;
   }

   @Override
   protected void processBlock() throws Exception {
      IntKeyCipherEngine.encryptBlock(this.block, this.roundKeys, this.rounds);
   }
}
