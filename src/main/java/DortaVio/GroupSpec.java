package DortaVio;

/**
 * How a data source takes an IN list pushed down to it: not at all, as
 * IN lists of a limited size, or as ORed equalities.
 */
public class GroupSpec {

	/** The kinds of support. */
	public enum Mode {
		/** The source does not take IN lists. */
		None,
		/** The source takes IN lists of at most the group size. */
		Grouped,
		/** The source takes the items as ORed equalities. */
		Ultimate
	}

	private final Mode mode;
	private final int groupSize;

	public GroupSpec(Mode mode, int groupSize) {
		this.mode = mode;
		this.groupSize = groupSize;
	}

	public Mode getMode() {
		return mode;
	}

	/** True when the source takes the list in some form. */
	public boolean isEnabled() {
		return mode != Mode.None;
	}

	/** True when the list is sent as IN lists of the group size. */
	public boolean isGrouped() {
		return mode == Mode.Grouped && groupSize > 0;
	}

	public int getGroupSize() {
		return groupSize;
	}
}
