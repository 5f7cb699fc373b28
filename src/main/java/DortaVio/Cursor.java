/*
 * Declares forward iteration, where hasNext tells whether next can return another object.
 */
package DortaVio;

interface Cursor {
  public boolean hasNext();
  public Object next();
}
