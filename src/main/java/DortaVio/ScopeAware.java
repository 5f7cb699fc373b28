package DortaVio;

/**
 * A group row with a scope: it stays active until it was emitted, and knows
 * the group option it was created for.
 */
public interface ScopeAware extends GroupRow {

	boolean isActive();

	void deactivate();

	BooleanOption getContext();

	/** A group is emitted once it is no longer active. */
	@Override
	default boolean isEmitted() {
		return !isActive();
	}

	/** The key of the group: its option. */
	@Override
	default Object getKey() {
		return getContext();
	}
}
