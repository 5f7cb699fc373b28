/*
 * Holds key material bytes together with the parameters used to derive a key from them, as a
 * KeySpec.
 */
package DortaVio;

import java.security.spec.KeySpec;

class KeyDerivationSpec implements KeySpec {

  private EdDsaParams config;
  private byte[] password;

  public KeyDerivationSpec(byte[] keyParts, EdDsaParams config) {
    this.config = config;
    this.password = keyParts;
  }
}
