/*
 * Wraps a SHA1PRNG SecureRandom for random bytes and bounded ints; the constructor throws a
 * RuntimeException if that algorithm cannot be obtained.
 */
package DortaVio;

import java.security.SecureRandom;

public class SecureRandomSource {

  SecureRandom random;

  public SecureRandomSource() {
    try {
      this.random = SecureRandom.getInstance("SHA1PRNG");
    } catch (Exception e) {
      throw new RuntimeException("Failed to initialize random number generator.");
    }
  }

  public void nextBytes(byte[] output) {
    random.nextBytes(output);
  }

  public int nextInt(int n) {
    return random.nextInt(n);
  }
}
