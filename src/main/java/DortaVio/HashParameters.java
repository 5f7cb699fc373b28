/*
 * Sets the inherited hash state to 384 output bits and a block size of 104, then resets it. clone
 * copies this state into a new instance.
 */
package DortaVio;

public class HashParameters extends HashStateBase {

   public HashParameters() {
      this.outputBits = 384;
      this.blockSize = 104;

      try {
         this.reset();
      } catch (Exception e) {
         ;
      }

   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      HashParameters copy = new HashParameters();
      this.copyTo(copy);
      return copy;
   }
}
