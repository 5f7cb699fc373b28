package DortaVio;

/**
 * The result of evaluating a predicate on a row.
 */
public interface Outcome extends JsonKey {

	/** True when the predicate holds. */
	default boolean isTrue() {
		return Boolean.TRUE.equals(getValue());
	}
}
