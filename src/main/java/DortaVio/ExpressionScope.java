package DortaVio;

/**
 * The part of a statement an expression rule is walking.
 */
public enum ExpressionScope {
	NONE, COLUMNS, CRITERIA, JOIN, GROUPBY, ORDERBY
}
