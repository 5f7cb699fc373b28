package DortaVio;

/**
 * The join keys of the right side of a join, looked up for the filters of
 * the left side.
 */
public interface LookupSource {

	/** True when keys were collected. */
	boolean isActive();

	/** The value range of the keys a filter compares with, or null. */
	Range lookup(Condition filter) throws Exception;
}
