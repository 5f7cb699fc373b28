/*
 * Wraps a block cipher with 8-byte blocks in AeadDecryptBase. The constructor expands the key
 * once. processBlock then runs the engine on the base's current block: it decrypts when mode is 3
 * or 4 and encrypts for every other mode.
 */
package DortaVio;

class ByteKeyBlockCipher extends AeadDecryptBase {

   private int[] roundKeys;


   ByteKeyBlockCipher(byte[] key, byte[] iv, int mode, int padding, int feedbackBits) {
      super(iv, 8, 8, mode, padding, feedbackBits);
      if (this.mode != 4 && this.mode != 3) {
         this.roundKeys = ByteKeyCipherEngine.expandKey(key);
      } else {
         this.roundKeys = ByteKeyCipherEngine.expandKey(key);
      }

      // Both flags are set only after the round keys exist.
      this.keyInitialized = true;
      this.initialized = true;
   }

   @Override
   protected void processBlock() throws Exception {
      if (this.mode == 4 || this.mode == 3) {
         ByteKeyCipherEngine.decryptBlock(this.block, this.roundKeys);
         return;
      }

      ByteKeyCipherEngine.encryptBlock(this.block, this.roundKeys);
   }
}
