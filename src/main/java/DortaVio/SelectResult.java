package DortaVio;

/**
 * A parsed SELECT as the CROSS APPLY planner reads it.
 */
public interface SelectResult {

	FromResult getFrom();

	ColumnList getColumns();
}
