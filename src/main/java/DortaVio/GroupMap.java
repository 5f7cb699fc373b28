package DortaVio;

import java.util.Map;

/**
 * The rows of a GROUP BY, one per group key.
 *
 * @param <K> the kind of key
 * @param <V> the kind of row
 */
public interface GroupMap<K, V> extends Map<Object, V> {
}
