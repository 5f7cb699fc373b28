package DortaVio;

public class TripleDesParameters extends KeccakParameters {

   public TripleDesParameters() {
      this.capacityBits = 256;
      this.rateBytes = 168;
      this.outputBits = 128;
   }
}
