/*
 * Carries an EdDSA algorithm code as a serializable parameter spec; the constructor rejects any
 * code except 3 through 6 with CipherException 280.
 */
package DortaVio;

import java.io.Serializable;
import java.security.spec.AlgorithmParameterSpec;

class EdDsaParams implements Serializable, AlgorithmParameterSpec {
  private int algorithm;

  public EdDsaParams(int algorithm) {
    if (algorithm != 3
        && algorithm != 4
        && algorithm != 5
        && algorithm != 6)
      throw new CipherException(280, "Invalid EdDSA algorithm.");

    this.algorithm = algorithm;
  }

  public int getAlgorithm() {
    return algorithm;
  }
}
