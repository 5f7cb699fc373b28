package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the join filter pushed down from buffered rows: whether it is
 * used, for which join types, and how many values it carries at most.
 */
public class JoinHints {

	private boolean usable;
	private final List<JoinType> joinTypes = new ArrayList<JoinType>();
	private int count;

	public JoinHints(boolean usable, int count) {
		this.usable = usable;
		this.count = count;
		joinTypes.add(JoinType.INNER);
		joinTypes.add(JoinType.LEFT);
	}

	public boolean isUsable() {
		return usable;
	}

	public void setUsable(boolean usable) {
		this.usable = usable;
	}

	/** The join types the filter is used for. */
	public List<JoinType> getDepth() {
		return joinTypes;
	}

	/** The number of values the filter carries at most. */
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
