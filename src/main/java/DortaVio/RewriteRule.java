package DortaVio;

/**
 * A rule applied to the table references of a query by a
 * {@link RewriteTraverser}.
 */
public interface RewriteRule {

	/** The reference the rule makes of a table reference. */
	TableRef2 rewrite(TableRef2 source, TableKind kind);

	/** True when the rule applies to the reference. */
	boolean appliesTo(TableRef2 tableRef, TableKind kind);

	/** True when the traverser goes into the tables joined to the reference. */
	boolean descendInto(TableRef2 tableRef, TableKind kind);
}
