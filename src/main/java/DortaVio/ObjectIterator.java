package DortaVio;

/**
 * Iterator over untyped elements.
 */
interface ObjectIterator {

    boolean hasNext();

    Object next();
}
