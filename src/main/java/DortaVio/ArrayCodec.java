package DortaVio;

import java.security.SecureRandom;

/**
 * Random bytes for the keys and nonces of the AEAD engines.
 */
class ArrayCodec
{
  private static final SecureRandom random = new SecureRandom();

  /** Returns the given number of random bytes. */
  public static byte[] randomBytes(int count)
  {
    byte[] bytes = new byte[count];
    random.nextBytes(bytes);
    return bytes;
  }
}
