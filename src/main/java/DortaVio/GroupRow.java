package DortaVio;

/**
 * The row of one group of a GROUP BY (or of the rows collected for a
 * subquery), keyed by the group.
 */
public interface GroupRow extends JsonKeyList {

	/** True when the row was already emitted. */
	boolean isEmitted();

	/** The key of the group. */
	Object getKey();
}
