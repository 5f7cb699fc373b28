package DortaVio;

import java.util.Iterator;

/**
 * Adapter for using iterators as cursors.
 *
 */
class IteratorCursor implements ObjectCursor {
  
  private Iterator iterator = null;
  /**
   * Null until the first successful advance. It keeps the last object after advance returns false.
   */
  private Object current = null;

  /**
   * Creates a new instance of the class.
   * @param iterator Iterator to wrap.
   */
  IteratorCursor(Iterator iterator) {
    this.iterator = iterator;
  }

  /**
   * Advances the cursor to the next object.
   * @return Boolean indicating if more objects are available.
   */
  @Override
  public boolean advance() {
    // Once the iterator is exhausted, current keeps its previous value.
    if (!iterator.hasNext()) {
      return false;
    }
    current = iterator.next();
    return true;
  }

  /**
   * Returns the current object.
   * @return The object the cursor was last advanced to, or null.
   */
  @Override
  public Object getCurrent() {
    return current;
  }

}
