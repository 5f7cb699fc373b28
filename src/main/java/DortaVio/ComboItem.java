package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * One combination of pushed predicates: the predicates that are ANDed in one
 * WHERE clause sent to the data source.
 */
public class ComboItem {

	private final List<String> predicates = new ArrayList<String>();

	public ComboItem(String predicate) {
		if (predicate != null && predicate.length() > 0)
			predicates.add(predicate);
	}

	private ComboItem(List<String> a, List<String> b) {
		predicates.addAll(a);
		for (String p : b) {
			if (!predicates.contains(p))
				predicates.add(p);
		}
	}

	/** The combination of the predicates of both items. */
	public ComboItem combine(ComboItem other, ExecContext context) {
		return new ComboItem(predicates, other.predicates);
	}

	public List<String> getPredicates() {
		return predicates;
	}

	/** The predicates joined with AND (each in parentheses when there are several). */
	public String toSql() {
		if (predicates.size() == 1)
			return predicates.get(0);
		StringBuilder sb = new StringBuilder();
		for (String p : predicates) {
			if (sb.length() > 0)
				sb.append(" AND ");
			sb.append('(').append(p).append(')');
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return toSql();
	}
}
