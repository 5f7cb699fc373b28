package DortaVio;

/**
 * Cursor over objects: advance, then read the current object.
 */
interface ObjectCursor {

  /**
   * Advances the cursor to the next object.
   * @return false when there are no more objects.
   */
  boolean advance();

  /** The object the cursor was last advanced to, or null. */
  Object getCurrent();
}
