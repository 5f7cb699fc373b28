package DortaVio;

public class HashParameters extends KeccakDigest {

   public HashParameters() {
      this.digestBits = 384;
      this.rateBytes = 104;

      try {
         this.init();
      } catch (Exception e) {
         ;
      }

   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      HashParameters copy = new HashParameters();
      this.copyStateTo(copy);
      return copy;
   }
}
