package DortaVio;

import java.util.HashMap;

/**
 * Base of the engine's keyed maps.
 */
public class BaseMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = 1L;
}
