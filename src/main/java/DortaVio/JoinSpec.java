package DortaVio;

/**
 * A Cosmos DB join of a query ("JOIN alias IN source.path"): the alias it declares, the path it
 * iterates over and its SQL text.
 */
public class JoinSpec {
	private final String name;
	private final String path;
	private String sql;

	public JoinSpec(String name, String path) {
		this.name = name;
		this.path = path;
		this.sql = "JOIN " + name + " IN " + path;
	}

	/** The alias the join declares. */
	public String getName() {
		return name;
	}

	/** The path the join iterates over ("c.tags"). */
	public String getPath() {
		return path;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	/** The SQL text of the join. */
	public String getExpression() {
		return sql;
	}

	/** The table the joined items come from: the path the join iterates over. */
	public String getTableName() {
		return path;
	}

	/** The column the joined items give: the alias of the join. */
	public String getColumnName() {
		return name;
	}

	@Override
	public String toString() {
		return sql;
	}
}
