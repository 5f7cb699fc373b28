package DortaVio;

import java.util.List;

/**
 * Checks of the join eliminator on the select list of a query.
 */
public final class JoinChecks {

	private JoinChecks() {
	}

	/**
	 * True when the select list keeps the joins: it selects all columns (*),
	 * or an aggregate whose result depends on the number of joined rows.
	 */
	public static boolean isExcluded(List<? extends Column> columns) {
		if (columns == null)
			return true;
		for (Column c : columns) {
			String name = c.getName();
			if (name == null)
				continue;
			if (name.equals("*") || name.endsWith(".*"))
				return true;
			if (c instanceof ColumnSpec2 && (name.equalsIgnoreCase("COUNT") || name.equalsIgnoreCase("SUM")
					|| name.equalsIgnoreCase("AVG") || name.equalsIgnoreCase("COUNT_BIG")))
				return true;
		}
		return false;
	}
}
