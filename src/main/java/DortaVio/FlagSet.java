package DortaVio;

/**
 * A set of boolean flags.
 *
 */
class FlagSet {
  /**
   * Reading and writing default to allowed; select and update default to not allowed.
   */
  public boolean canRead = true;
  public boolean canWrite = true;
  public boolean canSelect = false;
  public boolean canUpdate = false;
}
