package DortaVio;

import java.util.LinkedHashMap;

/**
 * The rows of a GROUP BY in the order their groups first appeared.
 */
public class LinkedGroupMap<K, V> extends LinkedHashMap<Object, V> implements GroupMap<K, V> {
}
