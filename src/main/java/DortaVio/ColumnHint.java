package DortaVio;

/**
 * A hint on how a query column is used (for example that only its presence
 * is tested), passed to the column by the planner.
 */
public interface ColumnHint {
}
