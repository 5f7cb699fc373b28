package DortaVio;

/**
 * The ORDER BY of a query as a planner condition: its items.
 */
public interface OrderByClause {

	ColumnList getItems();
}
