package DortaVio;

/**
 * The logical operators joining two conditions in a {@link LogicalExpr}.
 */
public enum LogicalOp {
	And,
	Or,
	Unknown
}
