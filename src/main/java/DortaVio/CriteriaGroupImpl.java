package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of criteria values (a tuple of an IN list, a GROUP BY key): its
 * value is the list of its members' values, and groups compare member by
 * member with the group's weights.
 */
public class CriteriaGroupImpl extends CriteriaGroup {

	public CriteriaGroupImpl(boolean ignoreOrder, String name, Condition condition, int[] weights, int[] boosts) {
		super(name, condition, ignoreOrder, weights, boosts);
	}

	/** The values of the members. */
	@Override
	public Object getValue() {
		List<Object> values = new ArrayList<Object>(size());
		for (JsonKey k : this)
			values.add(k == null ? null : k.getValue());
		return values;
	}

	@Override
	public DataType getSource() {
		return DataType.STRING;
	}

	@Override
	public int getTypeInfo() {
		return java.sql.Types.OTHER;
	}

	/** Member by member; groups of different sizes by size. */
	@Override
	public int compareTo(JsonKey other) {
		if (!(other instanceof CriteriaGroup))
			return other == null ? 1 : compareItem(other);
		CriteriaGroup o = (CriteriaGroup) other;
		int n = Math.min(size(), o.size());
		for (int i = 0; i < n; i++) {
			int c = JsonKey.compareKeys(get(i), o.get(i));
			if (c != 0)
				return c;
		}
		return size() - o.size();
	}
}
