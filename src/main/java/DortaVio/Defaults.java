package DortaVio;

/**
 * Shared default values.
 */
final class Defaults {

  /** The empty byte array. */
  public static final byte[] EMPTY_BYTES = new byte[0];

  private Defaults() {
  }
}
