package DortaVio;

import java.util.Vector;

/**
 * Helpers for lists of values.
 */
public class ListUtil {

    /**
     * Returns the values of an array as a vector, in their order.
     */
    public static <T> Vector<T> asList(T[] values) {
        Vector<T> list = new Vector<T>();
        if (values != null) {
            for (T value : values) {
                list.add(value);
            }
        }
        return list;
    }
}
