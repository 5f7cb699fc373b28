package DortaVio;

import java.security.spec.KeySpec;

/**
 * Holds raw key material bytes together with their parameters.
 */
class KeyMaterialSpec implements KeySpec {
  private KeyParams params;
  private byte[] keyBytes;

  /**
   * Returns a new KeyMaterialSpec using existing byte array.
   *
   * @param key raw material byte array
   * @param params parameters of the key material
   */
  public KeyMaterialSpec(byte[] key,
                          KeyParams params) 
  {
    this.params = params;
    keyBytes = key;
  }

}
