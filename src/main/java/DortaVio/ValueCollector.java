package DortaVio;

import java.util.List;

/**
 *  Holder for a list of values.
 */
public interface ValueCollector {

    /**
     * Add a value to the list. 
     */
    void add(Object value);
    /**
     * Try to add a value to the list.
     */
    boolean tryAdd(Object value);
    /**
     * Add values to the list.
     */
    boolean addAll(List<Object> values);

}
