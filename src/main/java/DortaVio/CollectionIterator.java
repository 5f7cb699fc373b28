package DortaVio;

import java.util.Iterator;

/**
 * ObjectIterator over a java.util.Iterator.
 */
class CollectionIterator implements ObjectIterator {
    private final Iterator iterator;

    public CollectionIterator(Iterator iterator) {
        this.iterator = iterator;
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public Object next() {
        return iterator.next();
    }
}
