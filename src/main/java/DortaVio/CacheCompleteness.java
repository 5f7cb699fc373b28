package DortaVio;

/**
 * How much of a kind of metadata a cache holds: nothing, what some lookups asked for, or all of it.
 */
public enum CacheCompleteness {
	Empty,
	Partial,
	Full
}
