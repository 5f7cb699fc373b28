/*
 * Rewrites SQL text by finding each fixed system catalog SELECT listed in ALL_QUERIES and swapping
 * in the text a subclass builds for it. rewriteQuery walks the list in order and, for each query
 * found in the SQL, asks buildReplacement for the substitute and replaces it in the SQL.
 * Subclasses supply buildReplacement and can draw on the protected context connection and on
 * quoteList to assemble their SQL.
 */
package DortaVio;

/**
 * Base class for common code in the various types of System Catalog queries.
 */
abstract class AbstractSqlMetadataQuery
	implements QueryRewriter
{
	protected static final String TABLES_QUERY = "SELECT * FROM ASYS_TABLES";
	protected static final String VIEWS_QUERY = "SELECT * FROM ASYS_VIEWS";
	protected static final String TABLE_COLUMNS_QUERY = "SELECT * FROM ASYS_TABLECOLUMNS";
	protected static final String VIEW_COLUMNS_QUERY = "SELECT * FROM ASYS_VIEWCOLUMNS";
	protected static final String PROCEDURES_QUERY = "SELECT * FROM ASYS_PROCEDURES";
	protected static final String FUNCTIONS_QUERY = "SELECT * FROM ASYS_FUNCTIONS";
	protected static final String PROCEDURE_PARAMETERS_QUERY = "SELECT * FROM ASYS_PROCEDUREPARAMETERS";
	protected static final String FUNCTION_PARAMETERS_QUERY = "SELECT * FROM ASYS_FUNCTIONPARAMETERS";
	protected static final String CONSTRAINTS_QUERY = "SELECT * FROM ASYS_CONSTRAINTS";
	protected static final String CHECK_CONSTRAINTS_QUERY = "SELECT * FROM ASYS_CHECKCONSTRAINTS";
	protected static final String CONSTRAINT_COLUMNS_QUERY = "SELECT * FROM ASYS_CONSTRAINTCOLUMNS";
	protected static final String FOREIGN_KEY_CONSTRAINTS_QUERY = "SELECT * FROM ASYS_FOREIGNKEYCONSTRAINTS";
	protected static final String FOREIGN_KEYS_QUERY = "SELECT * FROM ASYS_FOREIGNKEYS";
	protected static final String VIEW_CONSTRAINTS_QUERY = "SELECT * FROM ASYS_VIEWCONSTRAINTS";
	protected static final String VIEW_CONSTRAINT_COLUMNS_QUERY = "SELECT * FROM ASYS_VIEWCONSTRAINTCOLUMNS";
	protected static final String VIEW_FOREIGN_KEYS_QUERY = "SELECT * FROM ASYS_VIEWFOREIGNKEYS";

	/**
	 * rewriteQuery tries the queries in this array order, and each step works on the SQL already
	 * rewritten by earlier entries, so any replacement text that contained a later entry's query
	 * would itself be rewritten.
	 */
	private static final String[] ALL_QUERIES = 
	{
		TABLES_QUERY,
		VIEWS_QUERY,
		TABLE_COLUMNS_QUERY,
		VIEW_COLUMNS_QUERY,
		PROCEDURES_QUERY,
		FUNCTIONS_QUERY,
		PROCEDURE_PARAMETERS_QUERY,
		FUNCTION_PARAMETERS_QUERY,
		CONSTRAINTS_QUERY,
		CHECK_CONSTRAINTS_QUERY,
		CONSTRAINT_COLUMNS_QUERY,
		FOREIGN_KEY_CONSTRAINTS_QUERY,
		FOREIGN_KEYS_QUERY,
		VIEW_CONSTRAINTS_QUERY,
		VIEW_CONSTRAINT_COLUMNS_QUERY,
		VIEW_FOREIGN_KEYS_QUERY
	};
	
	/**
	 * Set once by the constructor and left protected so subclasses can reach the connection while
	 * building replacements.
	 */
	protected Connection2 context;

	public AbstractSqlMetadataQuery(Connection2 context)
	{
		this.context = context;
	}

	/**
	 * {@inheritDoc}
	 */
	public String rewriteQuery(String sql) 
	{
		// The loop keeps reassigning sql, so the text returned carries every replacement made; SQL
		// that contains none of the queries comes back unchanged.
		for(int i = 0; i < ALL_QUERIES.length; i++)
		{
			if(StringUtils.contains(sql, ALL_QUERIES[i], true))
			{
				// A replacement is built only for a query that actually occurs, so
				// buildReplacement is never called for absent queries.
				String replacement = buildReplacement(ALL_QUERIES[i]);
				sql = StringUtils.replace(sql, ALL_QUERIES[i], replacement);
			}
		}
		return sql;
	}
	
	/**
	 * Build the replacement query.
	 * 
	 * @param query - the query string
	 * @return the replacement query.
	 */
	protected abstract String buildReplacement(String query);
	
	/**
	 * Joins the names into a comma-separated list of single-quoted strings, for example {"A", "B"}
	 * becomes 'A', 'B'; a null or empty array yields null rather than an empty string, so callers
	 * must handle null.
	 */
	protected static String quoteList(String[] names)
	{
		if(names == null || names.length == 0) return null;
		StringBuilder builder = new StringBuilder();
		for(int i = 0; i < names.length; i++)
		{
			// The length check stands in for an index check, since every element appends at least
			// two quote characters and the builder is therefore non-empty after the first.
			if(builder.length() > 0) builder.append(", ");
			builder.append("'")
			 .append(names[i])
			 .append("'");
		}
		return builder.toString();
	}
}
