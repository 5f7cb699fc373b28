package DortaVio;

/**
 * The direction of an ORDER BY item.
 */
public enum OrderDirection {
	Asc, Desc
}
