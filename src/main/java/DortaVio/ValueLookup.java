package DortaVio;

/** <summary> Defines a value lookup method. </summary> */
public interface ValueLookup {
  /**
   * <summary>Returns a value corresponding to the given row and column.
   * </summary>
   */
  public Object get(int row, int column);
}
