/*
 * Sets the inherited sponge digest to rate 256, block size 168 and 128-bit output.
 */
package DortaVio;

public class TripleDesParameters extends SpongeDigest {

   public TripleDesParameters() {
      this.rate = 256;
      this.blockSize = 168;
      this.outputBits = 128;
   }
}
