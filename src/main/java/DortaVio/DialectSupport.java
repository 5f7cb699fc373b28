package DortaVio;

/**
 * The SQL dialect of a data source as the parser sees it: how identifiers are quoted, and the
 * syntax of its own that it reads in select items and statements. A dialect gives null for what
 * it has no syntax of its own for; the parser then reads it the standard way.
 */
public abstract class DialectSupport {
	protected DialectSupport() {
	}

	/** The quotes of identifiers: standard brackets unless the dialect has its own. */
	public IdentifierQuoter getQuoteSettings() {
		return IdentifierQuoter.DEFAULT;
	}

	/** Reads a select item written in the dialect's own syntax, or gives null. */
	public AbstractSignatureNode getTableNames(TokenStream scanner) throws Exception {
		return null;
	}

	/** Reads a statement written in the dialect's own syntax, or gives null. */
	public ColumnMetaOptions getSchemaNames(TokenStream scanner) throws Exception {
		return null;
	}
}
